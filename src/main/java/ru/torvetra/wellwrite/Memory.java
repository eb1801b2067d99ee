/*
 * A four-choice word quiz view. The constructor builds the word table WOW for the stored level,
 * restores which words were already asked, and starts the first round on a worker thread. For each
 * round, PreStart picks an unasked word and lays its variants on four ruled rows. onTouchEvent
 * scores the tapped row and schedules the next round or the finish. onDraw paints the notebook
 * page and marks the answer; once FinishFlag is set it pushes results to preferences, analytics
 * and cloud storage, then switches to a final screen whose eraser opens the mistakes list. The
 * Finish flag blocks taps while a round is being prepared.
 */
package ru.torvetra.wellwrite;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.swarmconnect.Swarm;
import com.swarmconnect.SwarmAchievement;
import com.swarmconnect.SwarmActiveUser;
import com.swarmconnect.SwarmLeaderboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * The round worker writes q, Str1 to Str4, StrRight, RightAns, Wrong and Finish in PreStart.
 * onDraw and onTouchEvent read them on the UI thread, and postInvalidate is how the worker asks
 * for a redraw.
 */
public class Memory extends View {
			
	/**
	 * Field initializers, including StartFlag = true, run after super(context) and before this
	 * body. So the setup block below runs for every new view and clears StartFlag at its end.
	 */
	public	Memory(Context context) {
		super(context);		
		
		// MegaFinishFlag is static. Without this reset, a new view would open on the final screen
		// left by the previous game.
		MegaFinishFlag = false;
		
		// dif only gates the answer sounds, Music.playPlus and Music.playMinus, in onTouchEvent.
		if (Play.dif1)
		{
			dif = true;
		}	
		
		//Speed
		TimeSleep = Play.speed;		
		
		
		// These four lists are static and are replaced with empty ones for each new view. onDraw
		// appends the word index of every scored answer, and the end-of-game sync marks those
		// indices in the cloud word string.
		ListTrue = new ArrayList<Integer>();	ListTrueLevel = new ArrayList<Integer>();	
		ListRabNadOsh = new ArrayList<Integer>(); ListRabNadOshLevel = new ArrayList<Integer>();
				
		//ТАБЛИЦЫ СЛОВ, которые используются
		Level = Play.mSettings.getInt("level", 0);			

		if (StartFlag)
		{				
			// The cloud read is asynchronous. TruePodriadGost stays -1 until gotData runs, and
			// onDraw adds it to the streak only after it has arrived.
			if (Swarm.isLoggedIn())
			{	//ПОЛУЧАЕМ ПОСЛЕДНЮЮ ЗАПИСЬ о количестве правильных подряд 
				Swarm.user.getCloudData("TruePodriad", new SwarmActiveUser.GotCloudDataCB()
				{
					@Override
					public void gotData(String truepodriad) 
					{
						// A null reply leaves TruePodriadGost at -1, and an empty string counts as
						// a saved streak of 0.
						if (truepodriad!=null)
						{	
							if (truepodriad.length()==0)
								truepodriad = "0";
							TruePodriadGost = Integer.parseInt(truepodriad);																				
						}							
					}
				});
			}					
			
			//FLURRY
			FlurryAgent.logEvent("Time1Player", true);		
			
			/** Определяем, какие таблицы слов используем для выбранного уровня */			 
			if (Level == 5)
			{
				// Level 5 joins four tables into WOW in a fixed order; PolyBoundary, StBoundary and
				// RodBoundary are the end indices of the first three. onDraw and PreStart compare q
				// with them to choose the prompt and answer mode, so this order must match the
				// order of the copies below.
				PolyBoundary = PK.worldPoly.length;
				// Boundary example: tables of 10, 20, 30 and 40 rows give PolyBoundary 10,
				// StBoundary 30, RodBoundary 60 and a WOW of 100 rows.
				StBoundary = PolyBoundary+PK.worldPolySt.length;
				RodBoundary = StBoundary+PK.worldPolyRod.length;
				// The inner arrays allocated here are replaced by arraycopy with references to the
				// PK rows. So each WOW row has the length of its source row, and GetString needs
				// at least four columns in it.
				WOW = new String[PK.worldPoly.length+PK.worldPolySt.length+PK.worldPolyRod.length+PK.worldPolyZn.length][4];
				System.arraycopy(PK.worldPoly, 0, WOW, 0, PK.worldPoly.length);
				System.arraycopy(PK.worldPolySt, 0, WOW, PK.worldPoly.length, PK.worldPolySt.length);
				System.arraycopy(PK.worldPolyRod, 0, WOW, PK.worldPoly.length+PK.worldPolySt.length, PK.worldPolyRod.length);
				System.arraycopy(PK.worldPolyZn, 0, WOW, PK.worldPoly.length+PK.worldPolySt.length+PK.worldPolyRod.length, PK.worldPolyZn.length);
				// NullingMas must come after WOW is set, because it sizes Mas from WOW.length and
				// reloads the used marks saved for this Level.
				NullingMas();
			}
			else
			{				
				// Levels 1 to 3 each use one base table, optionally followed by its extension.
				// Level 4 uses its own table and ignores Play.bras.
				if ((Level >= 1)&&(Level<=4))
				{
					if (Level == 1)
					{
						// With Play.bras the added table is appended after the base one, so its indices
						// keep their positions and the saved "LIST" marks stay valid for them.
						if (!Play.bras)
							WOW = PK.worldC;
						else
						{
							// Example: a base table of 150 rows and an extension of 50 give 200
							// rows, with the extension words at indices 150 to 199.
							WOW = new String[PK.worldC.length+PK.worldC2.length][4];
							System.arraycopy(PK.worldC, 0, WOW, 0, PK.worldC.length);
							System.arraycopy(PK.worldC2, 0, WOW, PK.worldC.length, PK.worldC2.length);
						}
					}	
					
					if (Level == 2)
					{
						if (!Play.bras)
							WOW = PK.worldS;
						else
						{
							WOW = new String[PK.worldS.length+PK.worldS2.length][4];
							System.arraycopy(PK.worldS, 0, WOW, 0, PK.worldS.length);
							System.arraycopy(PK.worldS2, 0, WOW, PK.worldS.length, PK.worldS2.length);
						}
					}
					if (Level == 3)
					{
						if (!Play.bras)
							WOW = PK.worldP;
						else
						{
							WOW = new String[PK.worldP.length+PK.worldP2.length][4];
							System.arraycopy(PK.worldP, 0, WOW, 0, PK.worldP.length);
							System.arraycopy(PK.worldP2, 0, WOW, PK.worldP.length, PK.worldP2.length);							
						}
					}
					if (Level == 4)
						WOW = PK.worldWin;	
					NullingMas();						
				}
				else
				{
					// Level -1 uses its own table, so at the end of the game its cloud word marks
					// are saved under a slot of their own, 6.
					if (Level == -1)
					{
						// WOW refers to the PK.world array itself here, with no copy made.
						WOW = PK.world;
						System.out.println(WOW.length);
						NullingMas();			
						
					}
					else
					{				
						// Every Level not handled above, including the stored default 0, joins the
						// three base tables. With Play.bras, their extensions are added after
						// them.
						if (!Play.bras)
						{
							WOW = new String[PK.worldC.length+PK.worldS.length+PK.worldP.length][4];
							System.arraycopy(PK.worldC, 0, WOW, 0, PK.worldC.length);
							System.arraycopy(PK.worldS, 0, WOW, PK.worldC.length, PK.worldS.length);
							System.arraycopy(PK.worldP, 0, WOW, PK.worldC.length+PK.worldS.length, PK.worldP.length);
						}
						else
						{
							// The extension tables follow all three base tables, so each base word
							// keeps the index it has without Play.bras and its saved mark still
							// matches.
							WOW = new String[PK.worldC.length+PK.worldS.length+PK.worldP.length+PK.worldC2.length+PK.worldS2.length+PK.worldP2.length][4];
							System.arraycopy(PK.worldC, 0, WOW, 0, PK.worldC.length);
							System.arraycopy(PK.worldS, 0, WOW, PK.worldC.length, PK.worldS.length);
							System.arraycopy(PK.worldP, 0, WOW, PK.worldC.length+PK.worldS.length, PK.worldP.length);
							System.arraycopy(PK.worldC2, 0, WOW, PK.worldC.length+PK.worldS.length+PK.worldP.length, PK.worldC2.length);
							System.arraycopy(PK.worldS2, 0, WOW, PK.worldC.length+PK.worldS.length+PK.worldP.length+PK.worldC2.length, PK.worldS2.length);
							System.arraycopy(PK.worldP2, 0, WOW, PK.worldC.length+PK.worldS.length+PK.worldP.length+PK.worldC2.length+PK.worldS2.length, PK.worldP2.length);
						}
						NullingMas();
					}		
				}					
			}				
			// testSizeRate multiplies every text size set in onDraw.
			testSizeRate = Play.testSizeRate;			
			Name  = Play.Name;
			// A null or empty Play.Name becomes the placeholder text.
			if (Name == null)
				Name = "Введите имя";
			if (Name.equals(""))
				Name = "Введите имя";				
			// The first round skips the TimeSleep pause because Start is still false; see
			// PreStart.
			ThreadStart();//ЗАПУСК ПЕРВОГО РАУНДА 
			StartFlag = false;
		}				 		
	}	
	
	//TOAST
	public void ToastPressBack(){
		// Both result dialogs show this toast. Their key listeners return false, so the dialog's
		// own back handling still runs after it.
		Toast.makeText(getContext(), getResources().getString(R.string.pressback), Toast.LENGTH_SHORT).show();	
		}
	
	/**
	 * Runs PreStart on a new thread, so its TimeSleep pause keeps the tick or cross on screen
	 * without blocking the UI thread. Finish is raised before the thread starts, and PlayThread
	 * holds the newest worker.
	 */
	public void ThreadStart()
	    {
		 // Taps wait for the new round from here, not from when the worker gets to run.
		 Finish = true;
		 PlayThread = new Thread(new Runnable()
		  {
		     public void run() 
		     {   	    	    	
		    	PreStart(); 			    	
		    	// If back was pressed during the round setup, the worker clears and interrupts
		    	// PlayThread. PreStart normally has already done so, in which case PlayThread is
		    	// null and nothing more happens.
		    	if (Play.BackPressed)
			    {	
			    	if (PlayThread != null) 
			    	{
				          Thread dummy = PlayThread;
				          PlayThread = null;
				          dummy.interrupt();
				     }
			    }
		     }		     
		  }); 
		 PlayThread.start();
	    }
	
	/**
	 * Called after the last answer of the game. Finish is raised at once, so no tap is scored
	 * during the one-second pause in Finish().
	 */
	public void ThreadStartFinish()
    {
	 Finish = true;
	 FinishThread = new Thread(new Runnable()
	  {
	     public void run() 
	     {   	    	    	 
	    	  // FinishPending lets Finish run only once even if several taps reach this point.
	    	  if(FinishPending)
			    {	 
			    	FinishPending = false;
			    	Finish();
			    	Thread.currentThread().interrupt(); 
			    }
	     }		     
	  }); 
	 FinishThread.start();
    }	
	
	
//НАЧАЛО 
	boolean tablet;
	/**
	 * smallestScreenWidthDp exists only from API 13. The && evaluates the SDK check first, so the
	 * field is never read on older devices; a tablet needs a smallest width of at least 600dp.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public boolean tablet(){return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && this.getResources().getConfiguration().smallestScreenWidthDp >= 600;}
	
	int t;
	/**
	 * Each frame rebuilds the page from the current fields. This method also records the scored
	 * answer once per tap and, when FinishFlag is set, runs the end-of-game work, so those steps
	 * happen on the UI thread during drawing.
	 */
	@SuppressLint("DrawAllocation") 
	@Override	
	protected void onDraw(Canvas c) 
	{		
		super.onDraw(c);
	    Play.FinalContext = getContext();	
		this.canvas = c;	    
	    
	    //ОТСТУПЫ НА ПЛАНШЕТЕ 	    
	    tablet = tablet();	    
	    // On phones LeftMargin and TopMargin stay 0, so every position below starts at the view
	    // edge.
	    if (tablet)
	    {
	    	if (getWidth()>getHeight())
		    {
		    	// Landscape margin: LeftMargin is width/9 and TopMargin is LeftMargin*968/1485. For
		    	// a width of 1350, LeftMargin = 150 and TopMargin = 97.
		    	LeftMargin = getWidth()*50*3/1350;
		    	TopMargin = LeftMargin*242*4/1485;
		    }
		    else//ОРИЕНТАЦИЯ 
		    {
		    	// Portrait margin: for a width of 675, LeftMargin = 50 and TopMargin = 50*242/165 = 73.
		    	LeftMargin = getWidth()*50/675;
		   		TopMargin = LeftMargin*242/165;
		    }
	    }
	    
	    
	    // The tick and cross icons are one twelfth of the usable width. They are decoded again
	    // only when that size changes, for example after rotation; IconSize holds the last
	    // size.
	    if (IconSize == 0 || IconSize != (getWidth()-LeftMargin)/12)//Обновляем если изменение размера 
	    {	    	
	    	bitmap = BitmapFactory.decodeResource(res, R.drawable.tick);  
	    	bitmap = Bitmap.createScaledBitmap(bitmap, (getWidth()-LeftMargin)/12, (getWidth()-LeftMargin)/12, true);	    	
	    	bitmap2 = BitmapFactory.decodeResource(res, R.drawable.cancel);  
	    	bitmap2 = Bitmap.createScaledBitmap(bitmap2, (getWidth()-LeftMargin)/12, (getWidth()-LeftMargin)/12, true);
	    	IconSize =(getWidth()-LeftMargin)/12; 
	    }
	    
	    // Text unit: usable width times 50/800 in landscape, 75/800 in portrait. A 1280-wide
	    // landscape view gives 80 and a 720-wide portrait view gives 67. Row spacing throughout is
	    // size*1.5.
	    if((getWidth()-LeftMargin)>(getHeight()-TopMargin))
	    {	      
	    	size = (getWidth()-LeftMargin)*50/800;    
		}
		else
		{		  
		  size = (getWidth()-LeftMargin)*75/800;
		}	
		
		//ОТРИСОВКА ФОНА 	
		BitmapDrawable TileMe   = new BitmapDrawable(BitmapFactory.decodeResource(res, R.drawable.fon));
	    // The background bitmap is decoded again on every draw and tiled over the area right of
	    // and below the margins.
	    TileMe.setTileModeX(Shader.TileMode.REPEAT);
	    TileMe.setTileModeY(Shader.TileMode.REPEAT);
	    TileMe.setBounds(LeftMargin, TopMargin, getWidth(), getHeight());
	    TileMe.draw(c);	   
	    
	    //НАСТРОЙКИ ПИШУЩИХ КИСТЕЙ 
	    //ОСНОВНАЯ 
	    paint.setTypeface(Play.type);
	    paint.setColor(Color.argb(255, 209, 211, 225));
	    paint.setStyle(Paint.Style.FILL);
	    paint.setAntiAlias(true);
	    // Main text size is size times testSizeRate, truncated to int.
	    paint.setTextSize((int)((size)*testSizeRate));
	    
	    //КИСТЬ для линии СВЕРХУ
	    paintT.setColor(Color.argb(255, 218, 220, 235));
	    paintT.setAntiAlias(true);	
	    
	    //КИСТЬ для линии СНИЗУ
	    paintB.setColor(Color.argb(255, 231, 232, 243));
	    paintB.setAntiAlias(true);	
	    
	    paintC.setColor(Color.argb(255, 223, 222, 225));
	    paintC.setAntiAlias(true);	
	    
	    //ОТРИСОВКА ЛИНЕЕК +Тени (вверх и вниз от строки первого варианта)
	    for ( t = (getHeight()-TopMargin)/3; t > TopMargin; t -= ((int)((size)*1.5))) 
		{
			// The first loop walks up from the first option's baseline in steps of 1.5*size. Each
			// ruled line is three one-pixel lines: paint on the line, the lighter paintT one pixel
			// above and paintB one pixel below, giving a shadow.
			c.drawLine(LeftMargin, TopMargin+ t+2, getWidth(), TopMargin+ t+2, paint); 
			c.drawLine(LeftMargin, TopMargin+ t+2-1, getWidth(), TopMargin+ t+2-1, paintT); 
			c.drawLine(LeftMargin, TopMargin+ t+2+1, getWidth(),TopMargin+  t+2+1, paintB); 				
		}
	    
	    // Starts one step below the baseline so that line is not drawn twice, then walks down to
	    // the bottom edge.
	    for ( t = (getHeight()-TopMargin)/3+((int)((size)*1.5)); t < getHeight(); t += ((int)((size)*1.5))) 
		{
			c.drawLine(LeftMargin, TopMargin+ t+2, getWidth(), TopMargin+ t+2, paint); 
			c.drawLine(LeftMargin, TopMargin+ t+2-1, getWidth(),TopMargin+  t+2-1, paintT); 
			c.drawLine(LeftMargin, TopMargin+ t+2+1, getWidth(),TopMargin+  t+2+1, paintB); 			
		}
	    
	    // Tablet margins get decorative bitmaps scaled to the top strip and the left strip. Both
	    // are decoded and scaled on every frame.
	    if (tablet)
	    {
		    bitmap3 = BitmapFactory.decodeResource(res, R.drawable.top);
		    bitmap4 = BitmapFactory.decodeResource(res, R.drawable.bot);
		    bitmap3 = Bitmap.createScaledBitmap(bitmap3, getWidth(), TopMargin, true);
		    bitmap4 = Bitmap.createScaledBitmap(bitmap4, LeftMargin, getHeight()-TopMargin, true);
		    c.drawBitmap(bitmap3, 0, 0, null);
		    c.drawBitmap(bitmap4, 0, TopMargin, null);
	    }
	    
	    //РИСУЕМ ЛИНИИ ПОЛЕЙ 
	    paint.setColor(Color.argb(255, 238, 76, 111));	    
	    // The red margin rule sits at one tenth of the usable width, drawn as three adjacent lines
	    // in different shades. Every text line starts at that tenth.
	    c.drawLine(LeftMargin+(getWidth()-LeftMargin)/10-2, TopMargin, LeftMargin+(getWidth()-LeftMargin)/10-2, TopMargin+(getHeight()-TopMargin), paint);
	    paint.setColor(Color.argb(200, 245, 205, 194));	    
	    c.drawLine(LeftMargin+(getWidth()-LeftMargin)/10-3, TopMargin, LeftMargin+(getWidth()-LeftMargin)/10-3, TopMargin+(getHeight()-TopMargin), paint);
	    paint.setColor(Color.argb(200, 241, 149, 157));	    
	    c.drawLine(LeftMargin+(getWidth()-LeftMargin)/10-1, TopMargin, LeftMargin+(getWidth()-LeftMargin)/10-1, TopMargin+(getHeight()-TopMargin), paint);
	    
	    paint.setColor(Color.RED); 
	    
	   //Основная отрисовка КАК? 
	   if (Level!=5)
	   {
		   // The prompt sits one row, 1.5*size, above the first option's baseline, which is at
		   // (height - TopMargin)/3.
		   c.drawText(context.getResources().getString(R.string.kak_true), 
				   				LeftMargin+(getWidth()-LeftMargin)/10, 
				   				TopMargin+(int)((getHeight()-TopMargin)/3- size*1.5), 
				   				paint);
	   }
		else
		{
			// In Level 5 the prompt depends on which joined table q falls in: [0,PolyBoundary),
			// [PolyBoundary,StBoundary), [StBoundary,RodBoundary) or the rest.
			if (q<PolyBoundary)
						
				c.drawText(context.getResources().getString(R.string.kak_true), 
						LeftMargin+(getWidth()-LeftMargin)/10, 
						TopMargin+(int)((getHeight()-TopMargin)/3- size*1.5), 
						paint);
					else
					
					{
						if (q<StBoundary)
									
							c.drawText(context.getResources().getString(R.string.kak_ud), 
									LeftMargin+(getWidth()-LeftMargin)/10,
									TopMargin+(int)((getHeight()-TopMargin)/3- size*1.5), 
									paint);
								else
								{
									// With the example boundaries 10, 30 and 60, q = 45 gets the
									// kak_rod prompt and q = 75 gets kak_zn.
									if (q<RodBoundary)
											
										c.drawText(context.getResources().getString(R.string.kak_rod),
												LeftMargin+(getWidth()-LeftMargin)/10, 
												TopMargin+(int)((getHeight()-TopMargin)/3- size*1.5), 
												paint);
										else
										
											c.drawText(context.getResources().getString( R.string.kak_zn),
													LeftMargin+(getWidth()-LeftMargin)/10, 
													TopMargin+(int)((getHeight()-TopMargin)/3- size*1.5), 
													paint);
								}
					}
		}  
	    
	    //ПОВОРОТ
	    paint.setColor(Color.argb(255, 1, 83, 130));
	    // In portrait, any option longer than 18 characters shows a rotate hint: an icon sized to
	    // one sixth of the usable height and smaller text eight rows below the prompt. bitmapRot
	    // is scaled once, on first use, and then reused.
	    if(((getWidth()-LeftMargin)<(getHeight()-TopMargin))&&((Str1.length()>18)||(Str2.length()>18)||(Str3.length()>18)||(Str4.length()>18)))
	    {	    
	    	if (bitmapRot == null)
	    	{	    	
		    	bitmapRot = BitmapFactory.decodeResource(res, R.drawable.rot);			
		    	bitmapRot  = Bitmap.createScaledBitmap(bitmapRot, (getHeight()-TopMargin)/6,(getHeight()-TopMargin)/6, true);
	    	}
	    	
		    c.drawBitmap(bitmapRot , LeftMargin+(getHeight()-TopMargin)/6, TopMargin+(int)(((getHeight()-TopMargin)/3+size*4*1.5)), null);
		    // The hint text uses two thirds of the normal size, which is restored right after it
		    // is drawn.
		    paint.setTextSize((int)((size*testSizeRate/1.5)));
		    c.drawText(context.getResources().getString(R.string.rotate), 
					   LeftMargin+(getWidth()-LeftMargin)/10, 
					   TopMargin+(int)((getHeight()-TopMargin)/3- size*1.5+size*8*1.5), paint);
		    paint.setTextSize((int)((size)*testSizeRate));
		}	    
	    
	    //ПОМЕНЯТЬ ЦВЕТ 
	    
	    if((Level==5)&&(q>=PolyBoundary))	    
	    {
	    	// In Level 5 past PolyBoundary, the first row is the question. It is drawn red, and
	    	// onTouchEvent does not accept taps on it.
	    	paint.setColor(Color.RED);
	    	c.drawText(Str1, 
					   LeftMargin+(getWidth()-LeftMargin)/10, 
					   TopMargin+(getHeight()-TopMargin)/3, 
					   paint);
	    	paint.setColor(Color.argb(255, 1, 83, 130)); 
	    	
	    }	    
	    else
		    c.drawText(Str1, 
					   LeftMargin+(getWidth()-LeftMargin)/10, 
					   TopMargin+(getHeight()-TopMargin)/3, 
					   paint);
	    
	    // Rows 2 to 4 are 1.5*size apart. The tap bands in onTouchEvent and the icon positions
	    // rely on the same spacing.
	    c.drawText(Str2, 
	    		   LeftMargin+(getWidth()-LeftMargin)/10, 
	    		   TopMargin+(getHeight()-TopMargin)/3+ (int)(size*1*1.5),
	    		   paint);
	    c.drawText(Str3,
	    		   LeftMargin+(getWidth()-LeftMargin)/10,
	    		   TopMargin+(getHeight()-TopMargin)/3+ (int)(size*2*1.5), 
	    		   paint);	    
	    c.drawText(Str4, 
	    		   LeftMargin+(getWidth()-LeftMargin)/10, 
	    		   TopMargin+(getHeight()-TopMargin)/3+ (int)(size*3*1.5), 
	    		   paint);
	    
	  //РИСУЕМ РАУНДЫ   
	    if(((getWidth()-LeftMargin)>(getHeight()-TopMargin)))
	    {	    
	    	// Rounds left is Round - RoundNow + 1: 20 before the first answer and 1 on the last
	    	// round. After the last tap RoundNow is Round + 1, so it shows 0.
	    	c.drawText((Round-RoundNow+1)+" ", 
	    				LeftMargin+(getWidth()-LeftMargin)*4/5, 
	    			   	TopMargin+(int)((getHeight()-TopMargin)/3- size*1.5), 
	    			   	paint);
	    }	    
		else
		{		
			c.drawText((Round-RoundNow+1)+" ",
					   LeftMargin+(getWidth()-LeftMargin)*4/5,
					   TopMargin+(int)((getHeight()-TopMargin)/3-size*2*1.5),
					   paint);
		}
	    
	   	//ПОКАЗАТЬ ВЕРНО ИЛИ НЕТ 
    	if(Wrong!=0)
    	{ 		    	
	    	//ПРАВЫЕ ветка (1)
	    	if(Wrong==1)
	    	{
	    		// The tick goes on row RightAns. Its y is the first baseline plus (RightAns -
	    		// 1)*1.5*size, raised by 0.9*size so the icon lines up with the text. With size 40
	    		// and RightAns 3 that is 120 - 36 = 84 pixels below the first baseline.
	    		if(!MegaFinishFlag)	    		
	    		{
	    			c.drawBitmap(bitmap, LeftMargin+1, TopMargin+(int)((getHeight()-TopMargin)/3-size*1.5+RightAns*size*1.5-size*0.9), null); 
	    		}	    		
	    	
	    		// onTouchEvent sets WrongAch with each scored tap and it is cleared here. So the
	    		// answer is recorded once, however many times the frame is redrawn.
	    		if (WrongAch)
	    		{	
	    			ListTrue.add(q);  	    			
	    			ListTrueLevel.add(Level); 
	    			// Only levels 0 and below keep a run of correct answers.
	    			if (Level<=0)
	    			{
	    				TruePodriad++;
	    				
	    				// On the first correct answer after the saved run has loaded, that run is
	    				// added once: a saved 7 plus this answer gives 8. If a wrong answer comes
	    				// first, it sets TruePodriadWas0, and the saved run is never added.
	    				if (!TruePodriadWas0)
	    				{	    				
			    			if(TruePodriadGost!=-1)	    			
			    			{
			    				TruePodriad = TruePodriad+TruePodriadGost;	    					
			    				TruePodriadWas0 = true;
			    			}
	    				}
	    					
	    	    		//ДОСТИЖЕНИЯ TruePodriad
			    	    if (Swarm.isLoggedIn())
			    		{
			    	    	// The thresholds are checked on every correct answer, so unlocks are
			    	    	// requested again for runs already past them.
			    	    	if (TruePodriad >= 40&& Swarm.isLoggedIn())
			    				SwarmAchievement.unlock(16621); 
			    			if (TruePodriad >= 30&& Swarm.isLoggedIn())
			    				SwarmAchievement.unlock(16619); 
			    			if (TruePodriad >= 20&& Swarm.isLoggedIn())
			    				SwarmAchievement.unlock(16617); 
			    			if (TruePodriad >= 12&& Swarm.isLoggedIn())
			    				SwarmAchievement.unlock(16615); 
			    			if (TruePodriad >= 3&& Swarm.isLoggedIn())
			    				SwarmAchievement.unlock(16609); 
			    			if (TruePodriad >= 5&& Swarm.isLoggedIn())
			    				SwarmAchievement.unlock(16611); 
			    			if (TruePodriad >= 8&& Swarm.isLoggedIn())
			    				SwarmAchievement.unlock(16613); 						    								    			
			    		}
	    			}					    		
	    			WrongAch = false; 
	    		}	    		    			
	    													    							
	    	}// КОНЕЦ Ветки #1
	    	    			     	
	    	//НЕПРАВЫЕ ветка (-1)
	    	if(Wrong==-1)
	    	{
	    		
	    		// A miss shows a cross on the tapped row WhoWrong and also the tick on the correct
	    		// row RightAns.
	    		if(!MegaFinishFlag)	    		
	    			c.drawBitmap(bitmap2, LeftMargin+1, TopMargin+(int)((getHeight()-TopMargin)/3-size*1.5+WhoWrong*size*1.5-size*0.9), null); 		    		
	    		    		    		
	    		if(!MegaFinishFlag)	    		
	    			c.drawBitmap(bitmap, LeftMargin+1, TopMargin+(int)((getHeight()-TopMargin)/3-size*1.5+RightAns*size*1.5-size*0.9), null); 		    		
	    		
	    		if (WrongAch)
    			{
	    			ListRabNadOsh.add(q); 	
    				ListRabNadOshLevel.add(Level); 
		    		if (Level<=0)
		    		{    				
		    			// A miss resets the run to 0 and blocks the saved cloud run from being
		    			// added later.
		    			TruePodriad = 0;TruePodriadWas0 = true; 	    			
		    		    
		    		}		    		
		    		//СПИСОК ОШИБОК (без повтора подряд)
		    		if (Level==5&&q>=PolyBoundary)
		    		{
		    			// List feeds the mistakes dialog, and a word equal to its last entry is
		    			// skipped. A word missed twice in a row appears once but can appear again
		    			// later. Here the question in Str1 is the word recorded.
		    			if ((List.size()==0)||(!Str1.equals(List.get(List.size() - 1))))
		    				List.add(Str1);
		    			
		    		}
		    		else
		    		{
			    		// When the correct answer is the R.string.both text, each row that is
			    		// neither that text nor R.string.none is recorded instead. Each row still
			    		// skips a copy of the last entry.
			    		if (!StrRight.equals(context.getResources().getString(R.string.both)))		    			
			    		{	
								if (List.size()==0)
									List.add(StrRight); 
								else
								{
									if (!(StrRight.equals(List.get(List.size() - 1))))
										List.add(StrRight); 
								}
							
			    		}
		    		else
		    		{		    			
		    			if (!Str1.equals(context.getResources().getString(R.string.both))
		    					&&(!Str1.equals(context.getResources().getString(R.string.none))))		    			
		    				if (List.size()==0)
		    					List.add(Str1);
		    				else
		    				{
		    				
		    					if (!(Str1.equals(List.get(List.size() - 1))))
		    						List.add(Str1);
		    				}
		    			if (!Str2.equals(context.getResources().getString(R.string.both))
		    					&&(!Str2.equals(context.getResources().getString(R.string.none))))		    			
		    				if (List.size()==0)
		    					List.add(Str2);
		    				else
		    				{
		    				
		    					if (!(Str2.equals(List.get(List.size() - 1))))
		    						List.add(Str2);
		    				}
		    			if (!Str3.equals(context.getResources().getString(R.string.both))
		    					&&(!Str3.equals(context.getResources().getString(R.string.none))))		    			
		    				if (List.size()==0)
		    					List.add(Str3);
		    				else
		    				{
							
		    					if (!(Str3.equals(List.get(List.size() - 1))))
		    						List.add(Str3);
		    				}
		    			if (!Str4.equals(context.getResources().getString(R.string.both))
		    					&&(!Str4.equals(context.getResources().getString(R.string.none))))		    			
		    				if (List.size()==0)
		    					List.add(Str4);
		    				else
		    				{
		    				
		    					if (!(Str4.equals(List.get(List.size() - 1))))
		    						List.add(Str4);
		    				}
		    		}
		    		}
		    		WrongAch = false;
    			}    			
	    		
	    	}// КОНЕЦ Ветки #-1
	    }
    	
    	//ИТОГОВЫЙ ЭКРАН
    	if (MegaFinishFlag)
	  	{  		
  			// The final screen shows a large slash and the grade text finalStr. Relative to size,
  			// phones use 5 for the slash and 3 for the text, tablets 3 and 2. Landscape places
  			// them at 2/3 and 3/4 of the width, portrait at 1/2 and 2/3, both at 4/5 of the
  			// height.
  			paint.setTypeface(Play.typeMega);
  		    paint.setColor(Color.RED);
			if (!tablet)
				paint.setTextSize(size*5);
			else
				paint.setTextSize(size*3);
  		    paintT.setColor(Color.RED);		    
  			if ((getWidth()-LeftMargin)>(getHeight()-TopMargin))
  			{
  				c.drawText("/", LeftMargin+(getWidth()-LeftMargin)*2/3, TopMargin+(getHeight()-TopMargin)*4/5, paint);	    		
		  		if (!tablet)	    		
		  			paintT.setTextSize((int)((size*3*testSizeRate)));
		  		else
		  			paintT.setTextSize((int)((size*2*testSizeRate)));
					  				
			 	c.drawText(finalStr, LeftMargin+(getWidth()-LeftMargin)*3/4, TopMargin+(getHeight()-TopMargin)*4/5, paintT);
  			}
  			else
  			{
  				c.drawText("/", LeftMargin+(getWidth()-LeftMargin)*1/2, TopMargin+(getHeight()-TopMargin)*4/5, paint);	    		
			  	if (!tablet)	    		
					paintT.setTextSize((int)((size*3*testSizeRate)));
		  		else
		  			paintT.setTextSize((int)((size*2*testSizeRate)));
					  			
			 	c.drawText(finalStr, LeftMargin+(getWidth()-LeftMargin)*2/3, TopMargin+(getHeight()-TopMargin)*4/5, paintT);
  			}
  			
	  		// The eraser replaces the tick in the bitmap field and is drawn at the top-left
	  		// corner. It is sized width/4 by width/8 in landscape and width/2 by width/4 in
	  		// portrait, the same area onTouchEvent uses to open the mistakes list. A
	  		// NullPointerException here only leaves the eraser undrawn.
	  		try
	  		{
	  			bitmap = BitmapFactory.decodeResource(res, R.drawable.eraser); 
	  			if ((getWidth()-LeftMargin)>(getHeight()-TopMargin))
	  			{
		  			bitmap = Bitmap.createScaledBitmap(bitmap, (getWidth()-LeftMargin)/4, (getWidth()-LeftMargin)/8, true);
				}
				else
				{
					bitmap = Bitmap.createScaledBitmap(bitmap, (getWidth()-LeftMargin)/2, (getWidth()-LeftMargin)/4, true);
				}
	  			c.drawBitmap(bitmap, LeftMargin, TopMargin, null);
			}
			catch(java.lang.NullPointerException e)
			{
				
			}	  		
		    		    	    
	  	}	  		
  		
	  	// Finish() sets FinishFlag from the worker. This block sits after the final-screen block,
	  	// so the final screen appears on the redraw posted at the end of this block.
	  	if (FinishFlag)
	  	{  
	  		// With the default Round of 20, Round*0.95 is 19, so 19 or 20 correct answers count as
	  		// an excellent game here and in the cloud counters below.
	  		if (Score>=Round*0.95)
  		  	{
  		  		if (Swarm.isLoggedIn())
  		  		{
  		  			SwarmAchievement.unlock(16589);
  		  		}	  		  			
  		  		
  		  		// For such a game, levels 1 to 3 each store "true" under their own preference key.
  		  		if (Level==1)
  		  		{
  		  			SharedPreferences.Editor editor = Play.mSettings.edit();
	  				editor.putString("Alu", "true");		  					
					editor.commit();	
  					if (Swarm.isLoggedIn())
  					{
  						SwarmAchievement.unlock(16623);
  					}
  						
  		  		}
  		  		if (Level==2)
  		  		{
  		  			SharedPreferences.Editor editor = Play.mSettings.edit();
	  				editor.putString("Kuzya", "true");		  					
					editor.commit();
					if (Swarm.isLoggedIn())
					{
						SwarmAchievement.unlock(16625);
					}
  					
  		  		}
  		  		if (Level==3)
  		  		{
  		  			SharedPreferences.Editor editor = Play.mSettings.edit();
	  				editor.putString("Frosia", "true");		  					
					editor.commit();
					if (Swarm.isLoggedIn())
					{
						SwarmAchievement.unlock(16627);
					}  					
  		  		}
  		  	}
  		  	// All cloud work below needs a logged-in user. Each getCloudData reply arrives later
  		  	// on a callback, which reads the stored string, derives a new value and saves it.
  		  	if (Swarm.isLoggedIn())
  		  	{
	  			SwarmAchievement.unlock(16587);
  		  		//Рейтинг
	  			Swarm.user.getCloudData("rait", new SwarmActiveUser.GotCloudDataCB()
				{
					@Override
					public void gotData(String RaitS) 
					{
						// The rating is a running sum of Score across games. A stored 980 plus 20
						// correct gives 1000, which is submitted, saved and meets the 1000
						// threshold.
						if (RaitS!=null)
						{	
							if (RaitS.length()==0)
								RaitS = "0"; 
							Play.reiting = Integer.parseInt(RaitS);
				  		  	SwarmLeaderboard.submitScore(11969,  Score+Play.reiting);
				  			Swarm.user.saveCloudData("rait", Integer.toString(Score+Play.reiting));
				  			if (Score+Play.reiting>=1000)
				  			{
				  				SwarmAchievement.unlock(16607);
				  			}
						}
						
						
					}
				});		    		
	    	
		  		// The counters in this block are kept only for levels 0 and -1.
		  		if (Level == -1 || Level == 0)
		  		{
		  			Swarm.user.getCloudData("achPerS", new SwarmActiveUser.GotCloudDataCB()
					{
						@Override
						public void gotData(String achS) 
						{
							if (achS!=null)
							{
								// An empty games counter reads as 1, and each reply saves it one
								// higher. From a stored 8 on, the achievement unlocks and AchPoS
								// enables the accuracy leaderboard further down this chain.
								if (achS.length()==0)
									achS = "1";
					  			
					  			if (Integer.parseInt(achS)>=8)
					  			{
					  				SwarmAchievement.unlock(16605);						  					
					  				
					  				//ДЛЯ ЛИДЕРОВ
					  				AchPoS = true;						  					
					  			}
					  			Swarm.user.saveCloudData("achPerS", Integer.toString(Integer.parseInt(achS)+1));
					  			
					  			//ПРАВИЛЬНЫЕ
					  			Swarm.user.getCloudData("True", new SwarmActiveUser.GotCloudDataCB()
								{
									@Override
									public void gotData(String TrueCloud) 
									{
										if (TrueCloud!=null)
										{
											if (TrueCloud.length() == 0)
												TrueCloud = "0";
											
											// Totals grow across games: True gains Score and False
											// gains Round - Score. Both values are kept in fields
											// for the accuracy figure.
											Swarm.user.saveCloudData("True", Integer.toString(Integer.parseInt(TrueCloud)+Score));
											trueCount = Integer.parseInt(TrueCloud)+Score;
											
										//ФОЛСЫ
											Swarm.user.getCloudData("False", new SwarmActiveUser.GotCloudDataCB()
											{
												@Override
												public void gotData(String FalseCloud) 
												{
													if (FalseCloud!=null)
													{
														if (FalseCloud.length() == 0)
															FalseCloud = "0";
														
														Swarm.user.saveCloudData("False", Integer.toString(Integer.parseInt(FalseCloud)+Round-Score));
														falseCount = Integer.parseInt(FalseCloud)+Round-Score;
														
														//ЛУЧШИЙ %
											  			if (AchPoS)
											  			{		  				
											  				// Accuracy in percent, rounded to three decimals:
											  				// 150 correct and 50 wrong give 75.0, and 2 of 3
											  				// give 66.667. This callback runs only after both
											  				// totals have been updated.
											  				SwarmLeaderboard.submitScore(11973, 
											  					 (float) (Math.round(trueCount/((float)trueCount+falseCount)*100.0F*1000.0F)/1000.0));	
											  			}									  				
													}	
												}
											});
										}				
									}
								});									                    
							}
						}
					});
		            // Odin5 counts excellent games and is never reset. The unlock is checked
		            // against the value stored before this game.
		            if (Score>=Round*0.95)
		  		  	{	
		            	Swarm.user.getCloudData("Odin5", new SwarmActiveUser.GotCloudDataCB()
						{
							@Override
							public void gotData(String Odin5) 
							{
								if (Odin5!=null)
								{
									if (Odin5.length()==0)
										Odin5 = "1";
						  			if (Integer.parseInt(Odin5)>=5)	
						  				SwarmAchievement.unlock(16637);
							  		Swarm.user.saveCloudData("Odin5", Integer.toString(Integer.parseInt(Odin5)+1));
								}
							}
						});  
		  		  	}
            		// Odin5podriad counts excellent games in a row; any weaker game sets it back
            		// to "0". A stored 0 is not empty, so it reads as 0, unlocks nothing and saves
            		// 1.
            		if (Score>=Round*0.95)
  		  			{
            			Swarm.user.getCloudData("Odin5podriad", new SwarmActiveUser.GotCloudDataCB()
						{
							@Override
							public void gotData(String Odin5podriad) 
							{
								if (Odin5podriad!=null)
								{
									if (Odin5podriad.length()==0)
										Odin5podriad = "1";
									if (Integer.parseInt(Odin5podriad)>=3)
									{
							    		SwarmAchievement.unlock(16639);						  		  				
									}
									if (Integer.parseInt(Odin5podriad)>=5)
							  		  {
							        		SwarmAchievement.unlock(16591);
							  		  }
							  		  Swarm.user.saveCloudData("Odin5podriad", Integer.toString(Integer.parseInt(Odin5podriad)+1));
								}
							}
						});  
  		  		  			
  		  			}
  		  			else
  		  			  Swarm.user.saveCloudData("Odin5podriad", "0");
				    // Games at 80% or better, 16 of 20, extend Odin4podriad; any weaker game
				    // resets it to "0".
				    if (Score>=Round*0.80)
		  		  	{
				    	Swarm.user.getCloudData("Odin4podriad", new SwarmActiveUser.GotCloudDataCB()
						{
							@Override
							public void gotData(String Odin4podriad) 
							{
								if (Odin4podriad!=null)
								{
									if (Odin4podriad.length()==0)
										Odin4podriad = "1";
									if (Integer.parseInt(Odin4podriad)>=6)
							  		{
							  			SwarmAchievement.unlock(16593);						  		  			
							  		}
							  		Swarm.user.saveCloudData("Odin4podriad", Integer.toString(Integer.parseInt(Odin4podriad)+1));				
								}
							}
						});  
  		  		  	}
		  			else
		  				Swarm.user.saveCloudData("Odin4podriad", "0");
		  			
		  		  // Scores from 50% to 70% inclusive, 10 to 14 of 20, extend Odin3podriad; other
		  		  // scores reset it.
		  		  if (Score<=Round*0.70&&Score>=Round*0.50)
		  		  {
		  			Swarm.user.getCloudData("Odin3podriad", new SwarmActiveUser.GotCloudDataCB()
					{
						@Override
						public void gotData(String Odin3podriad) 
						{
							if (Odin3podriad!=null)
							{
								if (Odin3podriad.length()==0)
									Odin3podriad = "1";					  			
					  			if (Integer.parseInt(Odin3podriad)>=5)
							  		{
							  			SwarmAchievement.unlock(16595);						  		  			
							  		}
						  		  Swarm.user.saveCloudData("Odin3podriad", Integer.toString(Integer.parseInt(Odin3podriad)+1));
							}
						}
					}); 
		  			
		  			
		  		  }
		  		  else
		  			 Swarm.user.saveCloudData("Odin3podriad", "0");
		  		  // Scores at or below 55%, 11 of 20 or fewer, extend Odin2podriad. Scores of 10
		  		  // or 11 therefore extend both this run and the previous one.
		  		  if (Score<=Round*0.55)
		  		  {
		  			Swarm.user.getCloudData("Odin2podriad", new SwarmActiveUser.GotCloudDataCB()
					{
						@Override
						public void gotData(String Odin2podriad) 
						{
							if (Odin2podriad!=null)
							{
								if (Odin2podriad.length()==0)
									Odin2podriad = "1";						  			
						  		if (Integer.parseInt(Odin2podriad)>=5)	
						  		{
						  				SwarmAchievement.unlock(16597);						  		  			
						  		}									  		  		
							  	Swarm.user.saveCloudData("Odin2podriad", Integer.toString(Integer.parseInt(Odin2podriad)+1));
							}
						}
					});
		  			
		  		  }
		  		  else
		  			Swarm.user.saveCloudData("Odin2podriad", "0");		  			
		  		  
		  		}
		  		
		  		//ЕСЛИ ФРОСЯ ДОСТИЖЕНИЕ *ПРОФИ*
		  		if (Level == 3 && Score>=Round*0.95)
		  		{
				  		// Prof5 counts excellent level 3 games and is never reset. The achievement
				  		// unlocks from a stored 5.
				  		Swarm.user.getCloudData("Prof5", new SwarmActiveUser.GotCloudDataCB()
						{
							@Override
							public void gotData(String Prof5) 
							{
								if (Prof5!=null)
								{
									if (Prof5.length()==0)
										Prof5 = "1";
						  				if (Integer.parseInt(Prof5)>=5)
						  					SwarmAchievement.unlock(16641);						  		  			
						  												  		  
						  			Swarm.user.saveCloudData("Prof5", Integer.toString(Integer.parseInt(Prof5)+1));
								}
							}
						});
		  		}
		  		
		  		//СЛОВА: отмечаем выученные слова уровня и считаем общий счёт
		  		Swarm.user.getCloudData("ListMasTrue", new SwarmActiveUser.GotCloudDataCB()
				{
					@Override
					public void gotData(String ListMasTrueS) 
					{
						if (ListMasTrueS!=null)
						{
							// Space-separated counts, one per LevelPos from 0 to 5, then 6 for
							// Level -1, which a string saved before it lacks.
							if (ListMasTrueS.length()==0)
								ListMasTrueS = "0 0 0 0 0 0";
							if (ListMasTrueS.split(" ").length==6)
								ListMasTrueS = ListMasTrueS.trim()+" 0";
							// After a save, the string ends with a space. split drops trailing
							// empty strings, so it still yields seven counts.
							ListMasTrue = ListMasTrueS.split(" ");
							ScoreGlobal = 0;
							// LevelPos picks the slot: Level itself for 0 and up, 6 for any
							// negative Level.
							if (Level>=0)
								LevelPos = Level;
							else
								LevelPos = 6;
							// ListTrue<LevelPos> holds one character per WOW word: '1' for a word
							// counted as known, '0' otherwise.
							Swarm.user.getCloudData("ListTrue" + LevelPos, new SwarmActiveUser.GotCloudDataCB()
							{
								@Override
								public void gotData(String dataL) 
								{
									if (dataL!=null)
									{
										//Дополняем строку нулями до числа слов
										if (dataL.length()==0)
										{
											// An empty or short string is padded with '0' up to
											// WOW.length, so words added to a table start as
											// unknown.
											for (int i = 0; i < WOW.length; i++)
												dataL = dataL+"0";
										}
										if (dataL.length()<WOW.length)
										{
											for (int i = dataL.length(); i < WOW.length; i++)
												dataL = dataL+"0";
										}
										// The save below happens only if no index goes out of
										// range. A list index past the string, or a slot past the
										// counts, throws ArrayIndexOutOfBoundsException and skips
										// both saves.
										try
										{
											char[] dataLchar = dataL.toCharArray();
											// Correct answers are marked first and misses after. A
											// word missed in this game ends as '0' even if it was
											// also answered correctly.
											for (int i = 0; i < ListTrue.size(); i++)
												dataLchar[ListTrue.get(i)] = '1';
											for (int i = 0; i < ListRabNadOsh.size(); i++)
												dataLchar[ListRabNadOsh.get(i)] = '0';
											// ScoreLocal counts the '1' characters. With 200 words
											// and 60 marked it is 60, which meets the 25%
											// threshold of 50 but not the 50% threshold of 100.
											int ScoreLocal = 0;
											for (int i = 0; i < dataLchar.length; i++)
											{
												if (dataLchar[i]=='1')
													ScoreLocal++;
											}
											ListMasTrue[LevelPos] = Integer.toString(ScoreLocal);
											// ScoreGlobal is the sum of all seven slot counts
											// after this level's slot has been replaced.
											for (int i = 0; i < ListMasTrue.length; i++)
												ScoreGlobal += Integer.parseInt(ListMasTrue[i]);
											SwarmLeaderboard.submitScore(11971, ScoreGlobal);
											// Levels 0 to 3 use the 25, 50, 75 and 90 percent
											// thresholds of the marked string's length. The
											// achievement set depends on Play.bras and LevelPos.
											if (!Play.bras)
											{
												if (LevelPos == 1)
												{
													if (ScoreLocal>=dataLchar.length*0.25)
														SwarmAchievement.unlock(16651);
													if (ScoreLocal>=dataLchar.length*0.5)
														SwarmAchievement.unlock(16653);
													if (ScoreLocal>=dataLchar.length*0.75)
														SwarmAchievement.unlock(16655);
													if (ScoreLocal>=dataLchar.length*0.9)
														SwarmAchievement.unlock(16657);
												}
												if (LevelPos == 2)
												{
													if (ScoreLocal>=dataLchar.length*0.25)
														SwarmAchievement.unlock(16659);
													if (ScoreLocal>=dataLchar.length*0.5)
														SwarmAchievement.unlock(16661);
													if (ScoreLocal>=dataLchar.length*0.75)
														SwarmAchievement.unlock(16663);
													if (ScoreLocal>=dataLchar.length*0.9)
														SwarmAchievement.unlock(16665);
												}
												if (LevelPos == 3)
												{
													if (ScoreLocal>=dataLchar.length*0.25)
														SwarmAchievement.unlock(16667);
													if (ScoreLocal>=dataLchar.length*0.5)
														SwarmAchievement.unlock(16669);
													if (ScoreLocal>=dataLchar.length*0.75)
														SwarmAchievement.unlock(16671);
													if (ScoreLocal>=dataLchar.length*0.9)
														SwarmAchievement.unlock(16673);
												}
											}
											else
											{
												if (LevelPos == 0)
												{
													if (ScoreLocal>=dataLchar.length*0.25)
													{
														SwarmAchievement.unlock(16709);
														SwarmAchievement.unlock(16677);
														SwarmAchievement.unlock(16643);
													}
													if (ScoreLocal>=dataLchar.length*0.5)
													{
														SwarmAchievement.unlock(16711);
														SwarmAchievement.unlock(16679);
														SwarmAchievement.unlock(16645);
													}
													if (ScoreLocal>=dataLchar.length*0.75)
													{
														SwarmAchievement.unlock(16713);
														SwarmAchievement.unlock(16681);
														SwarmAchievement.unlock(16647);
													}
													if (ScoreLocal>=dataLchar.length*0.9)
													{
														SwarmAchievement.unlock(16715);
														SwarmAchievement.unlock(16683);
														SwarmAchievement.unlock(16649);
													}
												}
												if (LevelPos == 1)
												{
													if (ScoreLocal>=dataLchar.length*0.25)
													{
														SwarmAchievement.unlock(16685);
														SwarmAchievement.unlock(16651);
													}
													if (ScoreLocal>=dataLchar.length*0.5)
													{
														SwarmAchievement.unlock(16687);
														SwarmAchievement.unlock(16653);
													}
													if (ScoreLocal>=dataLchar.length*0.75)
													{
														SwarmAchievement.unlock(16689);
														SwarmAchievement.unlock(16655);
													}
													if (ScoreLocal>=dataLchar.length*0.9)
													{
														SwarmAchievement.unlock(16691);
														SwarmAchievement.unlock(16657);
													}
												}
												if (LevelPos == 2)
												{
													if (ScoreLocal>=dataLchar.length*0.25)
													{
														SwarmAchievement.unlock(16693);
														SwarmAchievement.unlock(16659);
													}
													if (ScoreLocal>=dataLchar.length*0.5)
													{
														SwarmAchievement.unlock(16695);
														SwarmAchievement.unlock(16661);
													}
													if (ScoreLocal>=dataLchar.length*0.75)
													{
														SwarmAchievement.unlock(16697);
														SwarmAchievement.unlock(16663);
													}
													if (ScoreLocal>=dataLchar.length*0.9)
													{
														SwarmAchievement.unlock(16699);
														SwarmAchievement.unlock(16665);
													}
												}
												if (LevelPos == 3)
												{
													if (ScoreLocal>=dataLchar.length*0.25)
													{
														SwarmAchievement.unlock(16701);
														SwarmAchievement.unlock(16667);
													}
													if (ScoreLocal>=dataLchar.length*0.5)
													{
														SwarmAchievement.unlock(16703);
														SwarmAchievement.unlock(16669);
													}
													if (ScoreLocal>=dataLchar.length*0.75)
													{
														SwarmAchievement.unlock(16705);
														SwarmAchievement.unlock(16671);
													}
													if (ScoreLocal>=dataLchar.length*0.9)
													{
														SwarmAchievement.unlock(16707);
														SwarmAchievement.unlock(16673);
													}
												}
											}
											// Without Play.bras, Level 0 gets these unlocks here;
											// with it, the branch above already requests them.
											if (LevelPos == 0 && Level == 0)
											{
												if (ScoreLocal>=dataLchar.length*0.25)
												{
													SwarmAchievement.unlock(16677);
													SwarmAchievement.unlock(16643);
												}
												if (ScoreLocal>=dataLchar.length*0.5)
												{
													SwarmAchievement.unlock(16679);
													SwarmAchievement.unlock(16645);
												}
												if (ScoreLocal>=dataLchar.length*0.75)
												{
													SwarmAchievement.unlock(16681);
													SwarmAchievement.unlock(16647);
												}
												if (ScoreLocal>=dataLchar.length*0.9)
												{
													SwarmAchievement.unlock(16683);
													SwarmAchievement.unlock(16649);
												}
											}
											if (LevelPos == 6)
											{
												if (ScoreLocal>=dataLchar.length*0.25)
													SwarmAchievement.unlock(16643);
												if (ScoreLocal>=dataLchar.length*0.5)
													SwarmAchievement.unlock(16645);
												if (ScoreLocal>=dataLchar.length*0.75)
													SwarmAchievement.unlock(16647);
												if (ScoreLocal>=dataLchar.length*0.9)
													SwarmAchievement.unlock(16649);
											}
											// Level 4 has a single achievement, for every word
											// marked.
											if (LevelPos == 4 && ScoreLocal == dataLchar.length)
												SwarmAchievement.unlock(16675);
											
											String joined = "";
											for (int i = 0; i < dataLchar.length; i++)
												joined = joined+Character.toString(dataLchar[i]);
											Swarm.user.saveCloudData("ListTrue" + LevelPos, joined);
											joined = "";
											// The counts are joined with a trailing space, which
											// the split on the next read ignores.
											for (int i = 0; i < ListMasTrue.length; i++)
											{
												joined = joined+ListMasTrue[i];
												joined = joined+" ";
											}
											Swarm.user.saveCloudData("ListMasTrue", joined);
											return;
										}
										catch (ArrayIndexOutOfBoundsException e)
										{
											
										}
									}
								}
							});
						}
					}
				});
		  		
		  		Swarm.user.getCloudData("LubGame", new SwarmActiveUser.GotCloudDataCB()
				{
					@Override
					public void gotData(String LubGame) 
					{
						if (LubGame!=null)
						{
							// LubGame counts finished games and is never reset. An empty value
							// reads as 1.
							if (LubGame.length()==0)
								LubGame = "1";
							if (Integer.parseInt(LubGame)>=21)
								SwarmAchievement.unlock(16599);
							if (Integer.parseInt(LubGame)>=51)
								SwarmAchievement.unlock(16603);
							if (Integer.parseInt(LubGame)>=100)
								SwarmAchievement.unlock(16601);
							Swarm.user.saveCloudData("LubGame", Integer.toString(Integer.parseInt(LubGame)+1));
						}
					}
				});
		  		// The streak is saved at the end of the game so that the next game can continue
		  		// it; levels above 0 count none and leave it as it was.
		  		if (Level<=0)
		  			Swarm.user.saveCloudData("TruePodriad", Integer.toString(TruePodriad));
  		  	}
  		  	// Closes the timed event opened in the constructor. The grade finalStr is then chosen
  		  	// in 5% steps, from m1 for a perfect score to m14 below 40%. For example, 17 of 20
  		  	// meets 0.85*20 = 17 and gets m4.
  		  	FlurryAgent.endTimedEvent("Time1Player");
  		  	
  		  	//ИТОГОВАЯ ОЦЕНКА
  		  	if (Score == Round)
  		  		finalStr = context.getResources().getString(R.string.m1);
  		  	else if (Score>=Round*0.95)
  		  		finalStr = context.getResources().getString(R.string.m2);
  		  	else if (Score>=Round*0.9)
  		  		finalStr = context.getResources().getString(R.string.m3);
  		  	else if (Score>=Round*0.85)
  		  		finalStr = context.getResources().getString(R.string.m4);
  		  	else if (Score>=Round*0.8)
  		  		finalStr = context.getResources().getString(R.string.m5);
  		  	else if (Score>=Round*0.75)
  		  		finalStr = context.getResources().getString(R.string.m6);
  		  	else if (Score>=Round*0.7)
  		  		finalStr = context.getResources().getString(R.string.m7);
  		  	else if (Score>=Round*0.65)
  		  		finalStr = context.getResources().getString(R.string.m8);
  		  	else if (Score>=Round*0.6)
  		  		finalStr = context.getResources().getString(R.string.m9);
  		  	else if (Score>=Round*0.55)
  		  		finalStr = context.getResources().getString(R.string.m10);
  		  	else if (Score>=Round*0.5)
  		  		finalStr = context.getResources().getString(R.string.m11);
  		  	else if (Score>=Round*0.45)
  		  		finalStr = context.getResources().getString(R.string.m12);
  		  	else if (Score>=Round*0.4)
  		  		finalStr = context.getResources().getString(R.string.m13);
  		  	else
  		  		finalStr = context.getResources().getString(R.string.m14);
  		  	
  		  	Map<String, String> ResultParams = new HashMap<String, String>();
  		  	ResultParams.put("Result", Integer.toString(Score));
  		  	FlurryAgent.logEvent("GameResult", ResultParams);
  		  	
  		  	// alertbox is a builder kept as a field. show() builds and shows a dialog from its
  		  	// current settings.
  		  	alertbox.setTitle(R.string.gameover);
  		  	String ResultText = context.getResources().getString(R.string.final1)+" "+Score+" "
  		  			+context.getResources().getString(R.string.final2)+" "+Round;
  		  	alertbox.setMessage(ResultText);
  		  	alertbox.setOnKeyListener(new DialogInterface.OnKeyListener() {
  		  		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
  		  			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
  		  				ToastPressBack();
  		  			return false;
  		  		}
  		  	});
  		  	alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
  		  		public void onClick(DialogInterface arg0, int arg1) {
  		  			ToastPressBack();
  		  		}
  		  	});
  		  	alertbox.show();
			  	
	  			// Clearing FinishFlag keeps this block from running again. MegaFinishFlag then
	  			// disables the option rows and enables the eraser tap.
	  			FinishFlag = false;
	  			MegaFinishFlag = true;
	  			FlurryAgent.logEvent("Finish1");
	  			Play.MegaFinal = true;
				
				if (FinishThread!=null) 
		    	  {
			          Thread dummy = FinishThread;
			          FinishThread = null;
			          dummy.interrupt();
			      }
			
	  			// Redraws so the final-screen block above paints the result.
	  			postInvalidate();
	  		}
	  	}

	/**
	 * Only ACTION_DOWN is handled. Each option row has a horizontal band right of the icon column,
	 * which is one twelfth of the usable width. With b the first baseline, row 1 takes Y in (b -
	 * 1.1*size, b + 0.3*size] and row n > 1 in (b + (1.5n - 2.6)*size, b + (1.5n - 1.1)*size].
	 * With size 40, row 1 is (b-44, b+12] and row 2 is (b+16, b+76].
	 */
	@Override	
	public boolean onTouchEvent(MotionEvent e) 
	{
		 	      			        
	    int action = e.getAction();
	    int X = (int) e.getX();
	    int Y = (int) e.getY();
	 
	        if(action == MotionEvent.ACTION_DOWN)    
	        {	        	
		        	// Row 1 is excluded for the Level 5 sections past PolyBoundary, where it holds
		        	// the question rather than a choice.
		        	if((!((Level==5)&&(q>=PolyBoundary)))&&(!MegaFinishFlag)&&((X>(LeftMargin+(getWidth()-LeftMargin)/12)))&&(Y<=(TopMargin+(int)((((getHeight()-TopMargin)/3+(size*0.7)-(size*0.4)))))&&(Y>(TopMargin+(int)((((getHeight()-TopMargin)/3-(size*0.7)-(size*0.4))))))))
		    		{		    										
		    			// Finish is false only from the end of PreStart until the next scored tap,
		    			// so exactly one answer counts per round.
		    			if (!Finish) 
		    			{
		    				// WhoWrong names the tapped row; onDraw puts the cross there when
		    				// Wrong is -1.
		    				WhoWrong = 1;
		    				if (StrRight.equals(Str1))
		    				{
		    					Wrong = 1;
		    					// WrongAch tells the next onDraw to record this answer once.
		    					WrongAch = true;
		    					WhoWrong = 1;
		    					postInvalidate();
		    					Map<String, String> StatWords = new HashMap<String, String>();							    							
		    			    	StatWords.put("WordRight", StrRight);						    	
		    		    		FlurryAgent.logEvent("StatWords", StatWords);
		    					
					    		if (dif)
					    			Music.playPlus(context);
					    		// Score counts correct answers only, while RoundNow advances on
					    		// every answer.
					    		Score++;	
					    		RoundNow++;
					    		
					    		// After the Round-th answer RoundNow is Round + 1, so the finish
					    		// path runs instead of a new round.
					    		if (RoundNow>Round)
					    	    	ThreadStartFinish();
					    	    else
					    	    	ThreadStart();
		    				}
		    				else
		    				{   
		    					WhoWrong = 1;
		    					WrongAch = true;
		    					Wrong = -1;			    					
		    					postInvalidate();
		    					
		    					Map<String, String> StatWords = new HashMap<String, String>();	
		    					// For a miss, the analytics event carries both the correct word
		    					// and the text of the chosen row.
		    					StatWords.put("WordWrong", StrRight);
		    					StatWords.put("WordWrongVersion", Str1);
		    		    		FlurryAgent.logEvent("StatWords", StatWords);
						    	if (dif)
					    			Music.playMinus(context);	
						    	RoundNow++;	
						    	if (RoundNow>Round)
					    	    	ThreadStartFinish();
					    	    else
					    	    	ThreadStart();
		    				}
		    			}
		    		}
				
		    		// Row 2 band: with size 40 it is (b+16, b+76], the second of the four 1.5*size
		    		// bands.
		    		if((!MegaFinishFlag)&&((X>(LeftMargin+(getWidth()-LeftMargin)/12)))&&(Y<=(TopMargin+(int)(((getHeight()-TopMargin)/3-(size*0.7)+(size*2*1.5)-(size*0.4))))&&(Y>(TopMargin+(int)(((getHeight()-TopMargin)/3-(size*0.7)+(size*1.5)-(size*0.4)))))))
		    		{
		    			if (!Finish) 
		    			{
		    				WhoWrong = 2;
		    				WrongAch = true;
		    				if (StrRight.equals(Str2))
		    				{    
		    					WhoWrong = 2;
		    					Wrong = 1;	
		    					postInvalidate();			    					
		    					Map<String, String> StatWords = new HashMap<String, String>();							    							
		    			    	StatWords.put("WordRight", StrRight);						    	
		    		    		FlurryAgent.logEvent("StatWords", StatWords);
							    if (dif)
					    			Music.playPlus(context);
							    Score++;		    				    
							    RoundNow++;
							    if (RoundNow>Round)
					    	    	ThreadStartFinish();
					    	    else
					    	    	ThreadStart();
		    				}
		    				else
		    				{ 
		    					WhoWrong = 2;
		    					Wrong = -1;	
		    					postInvalidate();			    					
		    					Map<String, String> StatWords = new HashMap<String, String>();	
		    					StatWords.put("WordWrong", StrRight);
		    					StatWords.put("WordWrongVersion", Str2);
		    		    		FlurryAgent.logEvent("StatWords", StatWords);
							    if (dif)
					    			Music.playMinus(context);
							    RoundNow++;
							    if (RoundNow>Round)
					    	    	ThreadStartFinish();
					    	    else
					    	    	ThreadStart();
		    				}
		    			}   		
		    		}	    		
				
		    		// Row 3 band: with size 40 it is (b+76, b+136].
		    		if((!MegaFinishFlag)&&((X>(LeftMargin+(getWidth()-LeftMargin)/12)))&&(Y<=(TopMargin+(int)(((getHeight()-TopMargin)/3-(size*0.7)+(size*3*1.5)-(size*0.4))))&&(Y>(TopMargin+(int)(((getHeight()-TopMargin)/3-(size*0.7)+(size*2*1.5)-(size*0.4)))))))
		    		{
		    			if (!Finish) 
		    			{
		    				WhoWrong = 3;
		    				WrongAch = true;
		    				if (StrRight.equals(Str3))
		    				{    
		    					WhoWrong = 3;
		    					Wrong = 1;	
		    					postInvalidate();
		    					Map<String, String> StatWords = new HashMap<String, String>();							    							
		    			    	StatWords.put("WordRight", StrRight);						    	
		    		    		FlurryAgent.logEvent("StatWords", StatWords);
						    	
						    	if (dif)
					    			Music.playPlus(context);
						    	Score++;				    	
						    	RoundNow++;
						    	if (RoundNow>Round)
					    	    	ThreadStartFinish();
					    	    else
					    	    	ThreadStart();
		    				}
		    				else
		    				{
		    					WhoWrong = 3;
		    					Wrong = -1;		    					
		    					postInvalidate();
		    					
		    					Map<String, String> StatWords = new HashMap<String, String>();	
		    					StatWords.put("WordWrong", StrRight);
		    					StatWords.put("WordWrongVersion", Str3);
		    		    		FlurryAgent.logEvent("StatWords", StatWords);
						    	if (dif)
					    			Music.playMinus(context);
						    	RoundNow++;
						    	if (RoundNow>Round)
					    	    	ThreadStartFinish();
					    	    else
					    	    	ThreadStart();
		    				}
		    			}
		    		}	    		
		            	
		    		// Row 4 band: with size 40 it is (b+136, b+196], the last tappable row.
		    		if((!MegaFinishFlag)&&((X>(LeftMargin+(getWidth()-LeftMargin)/12)))&&(Y<=(TopMargin+(int)(((getHeight()-TopMargin)/3-(size*0.7)+(size*4*1.5)-(size*0.4))))&&(Y>(TopMargin+(int)(((getHeight()-TopMargin)/3-(size*0.7)+(size*3*1.5)-(size*0.4)))))))
		    		{ 
		    			if(!Finish)
		    			{   		
		    				WhoWrong = 4;
		    				WrongAch = true;
		    				if (StrRight.equals(Str4))
		    				{
		    					WhoWrong = 4;
		    					Wrong = 1;		    					
		    					postInvalidate();
		    					Map<String, String> StatWords = new HashMap<String, String>();							    							
		    			    	StatWords.put("WordRight", StrRight);						    	
		    		    		FlurryAgent.logEvent("StatWords", StatWords);
						    	Score++;
						    	if (dif)
					    			Music.playPlus(context);				    					    	
						    	RoundNow++;
						    	if (RoundNow>Round)
					    	    	ThreadStartFinish();
					    	    else
					    	    	ThreadStart();
		    				}
		    				else
		    				{
		    					WhoWrong = 4;
		    					Wrong = -1;				    					
		    					postInvalidate();
		    					
		    					Map<String, String> StatWords = new HashMap<String, String>();	
		    					StatWords.put("WordWrong", StrRight);
		    					StatWords.put("WordWrongVersion", Str4);
		    		    		FlurryAgent.logEvent("StatWords", StatWords);
						    	if (dif)
					    			Music.playMinus(context);
						    	RoundNow++;
						    	if (RoundNow>Round)
					    	    	ThreadStartFinish();
					    	    else
					    	    	ThreadStart();
		    				}
		    			}    		
		    		}
		    		
		    		//Ластик: открыть список ошибок 
					if (((MegaFinishFlag)&&(List.size()>0))&&((((getWidth()-LeftMargin)>(getHeight()-TopMargin))&&((X<=(LeftMargin+(getWidth()-LeftMargin)/4))&&(Y<=TopMargin+(getWidth()-LeftMargin)/8)))||(((getWidth()-LeftMargin)<(getHeight()-TopMargin))&&((X<=(LeftMargin+(getWidth()-LeftMargin)/2))&&(Y<=TopMargin+(getWidth()-LeftMargin)/4)))))
					{					
						// Reached only on the final screen with at least one recorded mistake, by
						// a tap inside the eraser's area.
						FlurryAgent.logEvent("FinishErazer1");
						Okno();
						
						Toast.makeText(getContext(), context.getResources().getString(R.string.list_osh_click), Toast.LENGTH_LONG).show();
					}
	        }
	 // Returning true for every event keeps this view receiving the rest of each gesture.
	 return true;
	 }	
	
	/**
	 * LeftMargin and TopMargin stay 0 unless onDraw finds a tablet. IconSize 0 forces the first
	 * decode of the tick and cross icons.
	 */
	int trueCount, falseCount, LeftMargin, TopMargin, size, IconSize = 0, LevelPos, ScoreGlobal;
	int RenBut, RenName, ThPos, x, x1, y;
	Timer timer;

	/**
	 * These initializers run after super(context), so getResources and getContext already see this
	 * view's context.
	 */
	Resources res = getResources();
	boolean  FlagBit = true;		
	Context context = getContext();
	Paint paint = new Paint(),paintT = new Paint(), paintB = new Paint(), paintC = new Paint(), paintPIC = new Paint();
	Bitmap bitmap, bitmap2, bitmap3, bitmap4, bitmapRot;
	Canvas canvas;
	
	///////////////////////////////
	int TruePodriad = 0;
	/**
	 * -1 means the saved run has not yet arrived from the cloud.
	 */
	int TruePodriadGost = -1;
	/**
	 * Set by a miss or once the saved run has been added; either way the saved run is not added
	 * again.
	 */
	boolean TruePodriadWas0 = false;
	
	//СПИСОК СЛОВ РАБ НАД ОШИБКАМИ 
	public static ArrayList<Integer> ListRabNadOsh = new ArrayList<Integer>();
	public static ArrayList<Integer> ListRabNadOshLevel = new ArrayList<Integer>();
		
	//СПИСОК ТРУ 
	public static ArrayList<Integer> ListTrue = new ArrayList<Integer>(); 
	public static ArrayList<Integer> ListTrueLevel = new ArrayList<Integer>(); 
	
	public static int[] DataPic = {0, -1, -1, -1, -1};
	
	private boolean WrongAch;
	/**
	 * RightAns is the row, 1 to 4, holding the correct answer; WhoWrong is the row last tapped.
	 * Both are static and so shared by every instance.
	 */
	static int  RightAns = 0, WhoWrong = 0; 
	public static boolean MegaFinishFlag = false;
	
	Thread PlayThread, FinishThread; 
		
	/**
	 * Round setup on the worker thread. It pauses TimeSleep seconds (skipped for the first round),
	 * draws a word not yet used in this lap, fills Str1 to Str4, StrRight and RightAns, then
	 * reopens taps. Finish stays true until the very end.
	 */
	private void PreStart()
	{
			Finish = true;
			//ТАЙМЕР
			if (Start)				
		        try 
				{
			        // TimeSleep is in seconds. An interrupt ends the pause early, and the round
			        // setup still goes on.
			        Thread.sleep(TimeSleep*1000);	    			       
				} 
		        catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			else
				Start = true;
			
			SharedPreferences.Editor editor = Play.mSettings.edit();
			
			/** ДОБАВЛЕНИЕ СЛОВА В СПИСОК ИСПОЛЬЗОВАВШИХСЯ СЛОВ 	 */
				if (MasInd == kol-1)
				{
					// When MasInd reaches the word count, every word has been asked. All marks and
					// their preferences are cleared and a new lap begins, so the random draw below
					// always finds a free word.
					for (int i = 0; i < kol-1; i++)//ЕСЛИ ВСЕ СЛОВА ОПРОБОВАНЫ
					{
						Mas[i] = false;
						editor.putString("LIST" + Level + " " +i, "0");
					}	
					FlurryAgent.logEvent("NewLapOfWords");
					editor.commit();
					MasInd = 0;
				}			
				 			
				//Случайное ещё не использованное слово 
				for (q = (int)(Math.random() * (kol-1)); Mas[q] != false; q = (int)(Math.random() * (kol-1)));				
					
				// q was drawn just above by retrying until an unused slot came up. It lies in 0 to
				// WOW.length - 1 because kol - 1 equals WOW.length.
				MasInd++;	
				
				{
			    	{
			    		// The used mark is saved under "LIST<Level> <q>" at once, so a game
			    		// started later continues the same lap.
			    		Mas[q] = true;
			    		editor.putString("LIST" + Level + " " + q, "1");
			    	} 					
					editor.commit();
				}				
			
				//ВЫВОД ВАРИАНТОВ В СЛУЧАЙНОМ ПОРЯДКЕ ПО КРУГУ
				int Kakoi;
				if (Level == 5&&q>=PolyBoundary)
				{
					// For Level 5 past PolyBoundary, column 1 is the question and columns 2 to 4
					// are the three choices, with column 2 correct. Row 4 repeats row 2's column,
					// so RightAns can be 2 or 4.
					Kakoi = (int)(2+Math.random() * 3);//достаем такой ВАРИАНТ.
					// Tracing the rotation: Kakoi 2 gives columns 2, 3, 4 and RightAns 2. Kakoi 3
					// gives columns 3, 4, 2 and RightAns 4. Kakoi 4 gives columns 4, 2, 3 and
					// RightAns 3.
					StrRight = GetString(q, 2);				
					Str1 = GetString(q, 1);
					Str2 = GetString(q, Kakoi);
					if (Kakoi==2)	
						RightAns = 2;
					Kakoi++;
					if (Kakoi==5)
						Kakoi = 2;
					Str3 = GetString(q, Kakoi);
					if (Kakoi==2)	
						RightAns = 3;
					Kakoi++;
					if (Kakoi==5)
						Kakoi = 2;
					Str4 = GetString(q, Kakoi); 
					if (Kakoi==2)	
						RightAns = 4;
					
				}
				else
				{	
					// Kakoi is 1 to 4. The four rows show the columns in turn from Kakoi, wrapping
					// 4 to 1, and RightAns is the row that receives column 1. Kakoi 3 gives
					// columns 3, 4, 1, 2, so RightAns is 3.
					Kakoi = (int)(1+Math.random() * 4);//достаем такой ВАРИАНТ.
					// Outside the Level 5 sections past PolyBoundary, column 1 is the correct
					// answer.
					StrRight = GetString(q, 1);				
					Str1 = GetString(q, Kakoi);
					if (Kakoi==1)	
						RightAns = 1;
					Kakoi++;
					if (Kakoi==5)
						Kakoi = 1;
					Str2 = GetString(q, Kakoi);
					if (Kakoi==1)	
						RightAns = 2;
					Kakoi++;
					if (Kakoi==5)
						Kakoi = 1;
					Str3 = GetString(q, Kakoi); 
					if (Kakoi==1)	
						RightAns = 3;
					Kakoi++;
					if (Kakoi==5)
						Kakoi = 1;
					Str4 = GetString(q, Kakoi); 
					if (Kakoi==1)	
						RightAns = 4;
				}//КОНЕЦ
			    		        
		        // Setting Wrong to 0 removes the previous tick and cross from the next frame.
		        Wrong = 0;
		        postInvalidate();
		        // PlayThread is normally the thread running this method. It is cleared and flagged
		        // as interrupted, so the check in ThreadStart's run then finds it null.
		        if (PlayThread!=null) 
		    	{
			          Thread dummy = PlayThread;
			          PlayThread = null;
			          dummy.interrupt();
			     }
			       			       
			   // Taps reopen only after every round field is set, so no tap can score against a
			   // half-built round.
			   Finish = false;
	}
	
	/** Обработчик ФИНИШ: пауза, затем итоговый экран при перерисовке */
	protected void Finish()
    {
		// Keeps taps blocked and waits one second so the last answer's mark stays visible. It then
		// sets FinishFlag, and the next onDraw runs the end-of-game work on the UI thread.
		Finish = true;
		//ТАЙМЕР
        try 
		{
            Thread.sleep(1000);	    			       
		} catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
      	        
		FinishFlag = true;			
		
		postInvalidate(); 
    }
		
	/**
	 * Builds the mistakes dialog from List each time it opens. ListOsh is the snapshot the click
	 * handler indexes into, and item 0 is preselected.
	 */
	public  void Okno()
	{
		OshibkiDialog.setTitle(context.getResources().getString(R.string.list_osh));
		OshibkiDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.cancel();
							ToastPressBack();
						}
					}
		            return false;
		        }	
		});
		
		ListOsh = new String[List.size()];
		for (int i = 0; i < List.size(); i++)		
			ListOsh[i] = List.get(i);
		        OshibkiDialog.setSingleChoiceItems(ListOsh, 0, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialoginterface, int i) {
		                
		                // If that string resource is non-empty, the word is placed between two
		                // string resources and opened as a URI. Otherwise ParsWord is started with
		                // the word and the caller tag "Play".
		                if (!context.getResources().getString(R.string.yandex).equals(""))
	            		{
	            			Uri address = Uri.parse (context.getResources().getString(R.string.yandex)+ListOsh[i]+context.getResources().getString(R.string.yandex2));
	            			Intent openlink = new Intent(Intent.ACTION_VIEW, address);
	            			context.startActivity(openlink);	
	            		}
		                else
		                {
		                		                	
		                	Intent intent = new Intent(context,ParsWord.class);
		                	intent.putExtra("Word", ListOsh[i]);
		                	intent.putExtra("Who", "Play");
		    				// FLAG_ACTIVITY_NEW_TASK allows startActivity on a Context that may
		    				// not be an Activity.
		    				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    				
		    				context.startActivity(intent);
		                }
		            }
		       });
		OshibkiDialog.show();		        
		
	}
	
	/**
	 * q is the current word's row in WOW. Wrong is 0 before an answer, 1 after a correct one and
	 * -1 after a miss. RoundNow starts at 1.
	 */
	int kol, q, Wrong = 0, Score = 0, RoundNow = 1;
	int MasInd = 0, KolPress = 0;
	final EditText input = new EditText(getContext());
	AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
	AlertDialog.Builder alertboxName = new AlertDialog.Builder(getContext());
	AlertDialog.Builder OshibkiDialog = new AlertDialog.Builder(getContext());
	/**
	 * Round is the number of words per game; every score threshold above is a fraction of it.
	 */
	int Round = 20;
	String[] ListMasTrue, ListOsh;
	
	/**
	 * The option strings start empty, so onDraw can draw them before the first round is ready.
	 */
	String Str = null, StrRight = "", Str1 = "",  Str2 = "",  Str3 = "",  Str4 = ""; 
    /**
     * Words for the mistakes dialog, in the order they were missed.
     */
    ArrayList<String> List = new ArrayList<String>();
	String[] ButTxt = new String[5];
	
	String[][] WOW;	
	String Name;
	
	/**
	 * Mas[i] is true once word i has been asked in the current lap and mirrors the "LIST<Level>
	 * <i>" preferences. It has one slot more than WOW, which the random draw never reaches.
	 */
	boolean Mas[];
	public static final String APP_PREFERENCES = "mysettings";
	public static SharedPreferences mSettings;
	boolean  SFlag[] = new boolean[5], B[] = {true, true, true, true, true}, SFlagContin[] = new boolean[5], ToastTrue = false;
	/**
	 * Finish starts true, so taps are ignored until the first PreStart completes. FinishPending
	 * lets the finish worker call Finish() once per view. Start is false only until the first
	 * round skips its pause.
	 */
	boolean StartFlag = true, PreStartFlag = true, FinishFlag = false, Finish = true, KillThread = false, FinishPending = true;
	boolean Start = false;
	String Debug = "";
	
	double testSizeRate = 1;
	boolean Oshibki = false;
	int IndexPic = 0, Index = 0;
	
	String finalStr = "";
	
	boolean dif = false;
	/**
	 * Seconds between an answer and the next round; the constructor overwrites it from Play.speed.
	 */
	int TimeSleep = 2;
	int Diametr = 200;
	boolean AchPoS = false;
	
	//Level 5: границы разделов WOW
	int Level, RodBoundary, PolyBoundary, StBoundary;
	
	/**
	 * Sizes Mas for the current WOW and restores the used marks saved for this Level. If every
	 * word is already marked, the lap is reset here as well. The marks are keyed by Level and
	 * index only, so they match the words only while the table order for that Level stays the
	 * same.
	 */
	private void NullingMas()
	{
		SharedPreferences.Editor editor = Play.mSettings.edit();
		kol = WOW.length+1 ;//Количество слов + 1 
		Mas = new boolean[kol];				
		//ЕСЛИ НЕ ПЕРВЫЙ РАЗ ТО ПРОВЕРЯЕМ СЛОВА которые были опробованы к тому времени
		for (int i = 0; i < kol -1 ; i++)
		{	
			if (Play.mSettings.contains("LIST" +Level+ " "+ i))	
			{
				// Saved marks are "1" or "0". Any other integer leaves the slot free, while a
				// non-integer value makes parseInt throw NumberFormatException.
				String st= Play.mSettings.getString("LIST" +Level+" "+ i, "0");						
				int ind = Integer.parseInt(st);
				
				// MasInd starts at 0 in a new view, so after this loop it equals the number of
				// words already marked.
				if (ind == 1)
				{
					Mas[i] = true;
					MasInd++;	
				}
			}			
	
		}
		if (MasInd == kol-1)
		{
			FlurryAgent.logEvent("NewLapOfWords");
			for (int i = 0; i < kol-1; i++)//ЕСЛИ ВСЕ СЛОВА ОПРОБОВАНЫ
			{
				Mas[i] = false;
				editor.putString("LIST" + Level + " " + i, "0");
			}		
			editor.commit();
			MasInd = 0;
		}
	}
	
	
	/** Раскодированная строка из таблицы слов
	 * @param q номер слова
	 * @param kakoi номер варианта этого слова	 */
	private String GetString(int q, int kakoi)
	{		
    	try
    	{
        	String cell  = WOW[q][kakoi-1];
        	
    	     byte[] encoded = cell.getBytes();
    	     byte[] decoded = new byte[encoded.length];

    	     //ДЕШИФРОВАТЬ
    	     for ( int i = 0; i < encoded.length; i++)
    	        decoded[i] = (byte)(encoded[i] ^ 0x12);
            return new String(decoded);
    	}
    	catch(ArrayIndexOutOfBoundsException e)
    	{
    		System.out.println("Exeption. Вышло за пределы массива");
    	}	
		return "";			
	}

	}

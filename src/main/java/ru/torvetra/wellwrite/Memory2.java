/*
 * A two-player word quiz view: each round shows four answer rows built from one row of the shared
 * word table WOW, and player one then player two tap a row. The constructor builds or reuses WOW,
 * NullingMas restores from SharedPreferences which rows were already dealt, and ThreadStart runs
 * PreStart on a worker thread to pick an undealt row and shuffle its answers. onTouchEvent records
 * both choices, scores them against RightAns, collects missed words and starts the next round or,
 * after Round rounds, ThreadStartFinish. onDraw paints the ruled page, answers and marks from the
 * shared fields; when FinishFlag is set it reports results to Flurry and Swarm and switches to the
 * final screen, whose eraser opens Okno, the list of missed words. The Finish flag gates taps: it
 * is true while a round is being prepared and is cleared only once PreStart has posted the new
 * question.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class Memory2 extends View {
	Resources res = getResources();
	/**
	 * Holds the tick icon during play, scaled to a twelfth of the page width; once the final
	 * screen is drawn it is replaced by the eraser image.
	 */
	Bitmap bitmap;
	Bitmap bitmap3;
	Bitmap bitmap4;
	/**
	 * Decoded and scaled on the first draw that needs the rotate hint, then reused without
	 * rescaling.
	 */
	Bitmap bitmapRot;
	boolean FlagBit = true;
	/**
	 * Width of the side frame image on tablets; it stays at its initial 0 on other devices, so
	 * every x position then starts at the view edge.
	 */
	int LeftMargin;
	/**
	 * Set on every draw: -15 on non-tablets, which makes TopMargin+15, the y the layout treats as
	 * the top of the page, equal to 0.
	 */
	int TopMargin;
	/**
	 * Text size and row unit: rows sit 1.5*size apart. For example a 480-pixel-wide portrait phone
	 * gives 480*75/800 = 45, so rows are (int)67.5 = 67 pixels apart.
	 */
	int size;
	/**
	 * Builder reused by every Okno call; each call sets its title, key listener and items again
	 * before show().
	 */
	AlertDialog.Builder OshibkiDialog = new AlertDialog.Builder(getContext());
	/**
	 * Words to review after the game, filled by onTouchEvent when either player misses; a word
	 * equal to the last entry is not added again, but earlier duplicates are.
	 */
	ArrayList<String> List = new ArrayList<String>();
	/**
	 * Index into WOW of each missed question, paired by position with ListRabNadOshLevel; both are
	 * static, so they outlive this view and are reset only when the constructor starts a fresh
	 * game.
	 */
	public static ArrayList<Integer> ListRabNadOsh = new ArrayList<Integer>();
	public static ArrayList<Integer> ListRabNadOshLevel = new ArrayList<Integer>();
	/**
	 * The width/12 the tick was last scaled for; the initial 0 forces the first scaling.
	 */
	int IconSize = 0;
	//for player 1 and 2
	final EditText input = new EditText(getContext());
	final EditText input2 =new EditText(getContext());
	AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
	AlertDialog.Builder alertboxName = new AlertDialog.Builder(getContext());
	AlertDialog.Builder alertboxName2 = new AlertDialog.Builder(getContext());
	String Name = "";
	boolean FlagDif4 = true;
	
	String[] ButTxt = new String[5];
	boolean[] SFlag = new boolean[5];
	boolean[] SFlagContin = new boolean[5];
	boolean[] B = new boolean[] {true, true, true, true, true};
	/**
	 * Rounds per game; a round ends with the second player's tap.
	 */
	int Round = 20;
	/**
	 * 1-based number of the round in play; onDraw shows Round-RoundNow+1 as the rounds left, 20 in
	 * the first round and 1 in the last.
	 */
	int RoundNow = 1;
	String Str;
	String Str1 = "";
	String Str2 = "";
	String Str3 = "";
	String Str4 = "";
	/**
	 * Column 1 of the question row, or column 2 for level-5 rows from PolyBoundary on; used for
	 * statistics and for the review list.
	 */
	String StrRight = "";
	/**
	 * Row 1 to 4 that holds the right answer, set by PreStart and compared with where1 and where2.
	 */
	int RightAns = 0;
	/**
	 * Correct answers of each player; each round adds at most one point per player.
	 */
	int Score1 = 0;
	int Score2 = 0;
	//true while the first player chooses, false while the second one does
	boolean or12 = true;

	String Name1 = "";
	String Name2 = "";
	double testSizeRate = 1;
	/**
	 * Row of the second player's tap; while it is non-zero, the next onDraw draws the tick beside
	 * row RightAns and sets it back to 0.
	 */
	int Wrong = 0;
	int WhoWrong = 0;
	int RenBut;
	int RenName;
	int ThPos;
	int t;
	
	/**
	 * Shows the pressback message as a short toast, when the result dialog's button is pressed or
	 * Back closes either dialog.
	 */
	public void ToastPressBack() {
		Toast.makeText(getContext(), getResources().getString(R.string.pressback), Toast.LENGTH_SHORT).show();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public boolean tablet(){   
		boolean result = false;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			if (this.getResources().getConfiguration().smallestScreenWidthDp >= 600)
                result = true;    
		}
		return result;    
	}
	
	public Memory2(Context context) {
		// MegaFinishFlag is static, so it is cleared first; otherwise a finished game would leave
		// this new view on its final screen with row taps blocked. Instance fields declared
		// further down already hold their initial values here, since Java runs all field
		// initializers before the constructor body.
		super(context);
		MegaFinishFlag = false;
		// A fresh game loads the word set and starts the first question. Otherwise the settings
		// are refreshed and the next question starts from the words the game was started with,
		// and the words of this lap already dealt.
		if (Play.StartStart == false){
			// Play.dif4 decides whether player one's mark stays hidden until player two has
			// chosen.
			dif4 = Play.dif4;
			// dif is only ever set to true, here or in the other branch; when true, taps play
			// sounds through Music.
			if (Play.dif1 == true){
				dif = true;
			}
			// Seconds PreStart waits before dealing each question after the first.
			TimeSleep = Play.speed;
			ListRabNadOsh = new ArrayList<Integer>();
			ListRabNadOshLevel = new ArrayList<Integer>();
			// Level picks the word set: 1 to 3 a single set, joined with its second part when
			// Play.bras is on; 4 and -1 one set each; 5 four sections joined in order; any other
			// value, such as the default 0, sets 1 to 3 combined.
			Level = Play.mSettings.getInt("level", 0);
			
			//Flurry Analytics
			if (StartFlag == true){
				FlurryAgent.logEvent( "Time2Player", true );
				
				WOW = PK.world;
				// PolyBoundary, StBoundary and RodBoundary are cumulative boundaries of the
				// concatenated sections, which onDraw uses to choose the heading. For example,
				// lengths 10, 5, 5 and 5 give PolyBoundary=10, StBoundary=15 and RodBoundary=20,
				// with the last section at 20 or more.
				if (Level == 5){
					PolyBoundary = PK.worldPoly.length;
					StBoundary = PolyBoundary+PK.worldPolySt.length;
					RodBoundary = StBoundary+PK.worldPolyRod.length;
					// Each section fills the rows right after the previous one, in the order the
					// boundaries assume; the copy takes references to the inner row arrays, so
					// rows stay shared with PK's sections.
					String[][] worldPolyVsio = new String[PK.worldPoly.length+PK.worldPolySt.length+PK.worldPolyRod.length+PK.worldPolyZn.length][4];
					System.arraycopy(PK.worldPoly, 0, worldPolyVsio, 0, PK.worldPoly.length );
					System.arraycopy(PK.worldPolySt, 0, worldPolyVsio, PK.worldPoly.length, PK.worldPolySt.length );
					System.arraycopy(PK.worldPolyRod, 0, worldPolyVsio, PK.worldPoly.length + PK.worldPolySt.length, PK.worldPolyRod.length );
					System.arraycopy(PK.worldPolyZn, 0, worldPolyVsio, PK.worldPoly.length + PK.worldPolySt.length + PK.worldPolyRod.length, PK.worldPolyZn.length );
					WOW = worldPolyVsio;
					NullingMas();
				}else if (Level == 1 || Level == 2 || Level == 3 || Level == 4){
					if (Level == 1){
						if (Play.bras == false){
							WOW = PK.worldC;
						}else{
							String[][] worldC2Vsio = new String[PK.worldC.length+PK.worldC2.length][4];
							System.arraycopy(PK.worldC, 0, worldC2Vsio, 0, PK.worldC.length );
							System.arraycopy(PK.worldC2, 0, worldC2Vsio, PK.worldC.length, PK.worldC2.length );
							WOW = worldC2Vsio;
						}
					}
					if (Level == 2){
						if (Play.bras == false){
							WOW = PK.worldS;
						}else{
							String[][] worldS2Vsio = new String[PK.worldS.length+PK.worldS2.length][4];
							System.arraycopy(PK.worldS, 0, worldS2Vsio, 0, PK.worldS.length );
							System.arraycopy(PK.worldS2, 0, worldS2Vsio, PK.worldS.length, PK.worldS2.length );
							WOW = worldS2Vsio;
						}
					}
					if (Level == 3){
						if (Play.bras == false){
							WOW = PK.worldP;
						}else{
							String[][] worldP2Vsio = new String[PK.worldP.length+PK.worldP2.length][4];
							System.arraycopy(PK.worldP, 0, worldP2Vsio, 0, PK.worldP.length );
							System.arraycopy(PK.worldP2, 0, worldP2Vsio, PK.worldP.length, PK.worldP2.length );
							WOW = worldP2Vsio;
						}
					}
					if (Level == 4){
						WOW = PK.worldWin;
					}
				}else if (Level == -1){
					WOW = PK.world;
				}else{
					String[][] worldVsio;
					if (Play.bras == false){
						worldVsio = new String[PK.worldC.length+PK.worldS.length+PK.worldP.length][4];
						System.arraycopy(PK.worldC, 0, worldVsio, 0, PK.worldC.length );
						System.arraycopy(PK.worldS, 0, worldVsio, PK.worldC.length, PK.worldS.length );
						System.arraycopy(PK.worldP, 0, worldVsio, PK.worldC.length+PK.worldS.length, PK.worldP.length );
					}else{
						worldVsio = new String[PK.worldC.length+PK.worldS.length+PK.worldP.length+PK.worldC2.length+PK.worldS2.length+PK.worldP2.length][4];
						System.arraycopy(PK.worldC, 0, worldVsio, 0, PK.worldC.length );
						System.arraycopy(PK.worldS, 0, worldVsio, PK.worldC.length, PK.worldS.length );
						System.arraycopy(PK.worldP, 0, worldVsio, PK.worldC.length+PK.worldS.length, PK.worldP.length );
						System.arraycopy(PK.worldC2, 0, worldVsio, PK.worldC.length+PK.worldS.length+PK.worldP.length, PK.worldC2.length );
						System.arraycopy(PK.worldS2, 0, worldVsio, PK.worldC.length+PK.worldS.length+PK.worldP.length+PK.worldC2.length, PK.worldS2.length );
						System.arraycopy(PK.worldP2, 0, worldVsio, PK.worldC.length+PK.worldS.length+PK.worldP.length+PK.worldC2.length+PK.worldS2.length, PK.worldP2.length );
					}
					WOW = worldVsio;
				}
				// NullingMas has to run after WOW is final, because kol and the saved progress
				// keys depend on WOW.length and Level.
				NullingMas();
				testSizeRate = Play.testSizeRate;
				// The first question is dealt on the worker with no pause, since Start is still
				// false.
				ThreadStart();
				StartFlag = false;
			}
		}else{
			if (Play.dif1 == true){
				dif = true;
			}
			TimeSleep = Play.speed;
			testSizeRate = Play.testSizeRate;
			// NullingMas here reads the saved progress for the static Level and WOW, which still
			// hold the values set by the view that started the game.
			NullingMas();
			ThreadStart();
		}
	}
	public static int DataPic[] = new int[]{0,-1,-1,-1,-1};
	/**
	 * Row chosen by player one, 0 until chosen; where2 likewise for player two. Both are static
	 * and PreStart resets them to 0 each round.
	 */
	static int where1 = 0;
	static int where2 = 0;
	/**
	 * Grade text for each player, set in the FinishFlag pass of onDraw and drawn on the final
	 * screen.
	 */
	String finalStr1 = "";
	String finalStr2 = "";
	/**
	 * Mas[i] is true once row i of WOW was dealt in the current lap; it has kol entries and only
	 * indices 0 to kol-2 are read or set.
	 */
	boolean[] Mas;
	/**
	 * Count of true entries in Mas; when it reaches kol-1, every row was dealt and a new lap
	 * begins.
	 */
	int MasInd = 0;
	/**
	 * False until PreStart has run once, so only the first question comes without the pause.
	 */
	boolean Start = false;
	boolean dif4 = false;
	int IndexPic = 0;
	int Index = 0;

	Thread PlayThread;
	Thread FinishThread;
	boolean StartFlag = true;
	boolean PreStartFlag = true;
	/**
	 * Set by Finish() on the finish worker; the next onDraw runs the end-of-game work once and
	 * clears it.
	 */
	boolean FinishFlag = false;
	/**
	 * True while the final screen is shown: row taps are ignored and the eraser corner opens the
	 * review list. Static, hence the reset in the constructor.
	 */
	public static boolean MegaFinishFlag = false;
	/**
	 * While true, row taps are ignored; several methods set it, and only PreStart clears it, as
	 * its very last step.
	 */
	boolean Finish = true;
	boolean KillThread = false;
	boolean ToastTrue = false;

	Timer timer;
	Context context = getContext();
	/**
	 * paint draws text and the margin line; paintT and paintB shade the edges of each ruled line,
	 * and paintT also draws the final grades.
	 */
	Paint paint = new Paint(), paintT = new Paint(), paintB = new Paint(), paintC = new Paint();
	Paint paintPIC = new Paint();
	int KolPress = 0;
	
	/**
	 * Runs PreStart on a worker so its pause between rounds does not block the UI thread; for the
	 * same reason PreStart asks for its redraw with postInvalidate.
	 */
	public void ThreadStart(){
		// Taps wait for the new round from here, not from when the worker gets to run.
		Finish = true;
		PlayThread = new Thread(new Runnable() {
			public void run() {
				PreStart();	
				// When Play.BackPressed is set, the thread reference is cleared and the thread
				// interrupted, the same release PreStart does at its end.
				if (Play.BackPressed==true){
					if (PlayThread != null){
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
	 * Used after the last round instead of ThreadStart; the worker runs Finish(), whose one-second
	 * pause lets the last round's tick stay on screen before the end-of-game pass.
	 */
	public void ThreadStartFinish(){
		Finish = true;
		FinishThread = new Thread(new Runnable() {
			public void run() {
				// FinishPending makes the end-of-game sequence start only once, even if this is
				// called again.
				if (FinishPending == true){
					FinishPending = false;
					Finish();
					if (FinishThread != null){
						Thread dummy = FinishThread;
						FinishThread = null;
						dummy.interrupt();
					}
				}
			}
		});
		FinishThread.start();
	}
	
	/**
	 * Cleared by the first finish worker, so Finish() runs at most once per view.
	 */
	boolean FinishPending = true;
	boolean dif = false;
	/**
	 * Pause in seconds; for example 2 makes PreStart sleep 2000 ms.
	 */
	int TimeSleep = 2;
	
	int x;
	int y;
	int x1;
	/**
	 * Runs on the worker: waits, clears both choices, picks an undealt row, marks it dealt in Mas
	 * and in SharedPreferences, fills Str1..Str4 and RightAns, requests a redraw and finally
	 * reopens taps.
	 */
	private void PreStart(){
		Finish = true;

		// The first question is dealt at once; later ones wait TimeSleep seconds, during which the
		// marks and tick of the round just played stay visible.
		if (Start == true){
			try {
				Thread.sleep(TimeSleep*1000);
			} catch (InterruptedException e) {
				// An interrupted sleep is only logged; dealing goes on.
				e.printStackTrace();
			}
		}else{
			Start = true;
		}
		
		// Choices are cleared only after the pause, so the last round's marks stay on screen
		// during it.
		where1 = 0;
		where2 = 0;

		SharedPreferences.Editor editor = Play.mSettings.edit();
    	// All kol-1 rows dealt: a new lap starts by clearing Mas and writing "0" under every saved
    	// key, e.g. "LIST2 7" for row 7 of level 2.
    	if (MasInd == kol-1){
			for (int i = 0 ; i < kol-1 ; i++){
				Mas[i] = false;
				editor.putString("LIST" + Level + " " + i, "0");
			}
			FlurryAgent.logEvent("NewLapOfWords");
			editor.commit();
			MasInd = 0;
		}
		// Math.random()*(kol-1) truncates to 0..kol-2, one index per WOW row; the loop draws again
		// until it hits an undealt row, which exists because MasInd is below kol-1 at this point.
		q = (int) (Math.random()*(kol-1));	
		try {
			while(Mas[q] == true){
				q = (int) (Math.random()*(kol-1));	
			}
		} catch (NullPointerException e) {

		}
		// The pick is saved as "1" at once under the level's key, so NullingMas can restore the
		// lap if the view is rebuilt.
		MasInd++;
		Mas[q] = true;
		editor.putString("LIST" + Level + " " + q , "1");
		editor.commit();
		
		// In level 5, rows from index PolyBoundary on are the second section. Column 1 is a heading
		// drawn in red and cannot be tapped. Column 2 is the right answer, and only columns 2 to 4
		// rotate into Str2..Str4.
		if (Level == 5 && q >= PolyBoundary){
			// kakoi is 2, 3 or 4 and names the column shown in row 2; the next rows take the
			// following columns, wrapping from 5 back to 2, so each of columns 2 to 4 lands in
			// exactly one row and RightAns is always set. For kakoi 3 the rows get columns 3, 4
			// and 2, so RightAns becomes 4.
			int kakoi = (int) (Math.random()*3 + 2);
			StrRight = GetString(q, 2);
			Str1 = GetString(q, 1);
			Str2 = GetString(q, kakoi);
			if (kakoi == 2){
				RightAns = 2;
			}
			kakoi++;
			if (kakoi == 5){
				kakoi = 2;
			}
			Str3 = GetString(q, kakoi);
			if (kakoi == 2){
				RightAns = 3;
			}
			kakoi++;
			if (kakoi == 5){
				kakoi = 2;
			}
			Str4 = GetString(q, kakoi);
			if (kakoi == 2){
				RightAns = 4;
			}
		}else{
			// kakoi is 1 to 4 and names the column for row 1; the following rows take the next
			// columns, wrapping from 5 to 1, so column 1, the right one, lands in exactly one row.
			// For kakoi 3 the rows get columns 3, 4, 1 and 2, and RightAns is 3.
			int kakoi = (int) (Math.random()*4 + 1);
			StrRight = GetString(q, 1);
			Str1 = GetString(q, kakoi);
			if (kakoi == 1){
				RightAns = 1;
			}
			kakoi++;
			if (kakoi == 5){
				kakoi = 1;
			}
			Str2 = GetString(q, kakoi);
			if (kakoi == 1){
				RightAns = 2;
			}
			kakoi++;
			if (kakoi == 5){
				kakoi = 1;
			}
			Str3 = GetString(q, kakoi);
			if (kakoi == 1){
				RightAns = 3;
			}
			kakoi++;
			if (kakoi == 5){
				kakoi = 1;
			}
			Str4 = GetString(q, kakoi);
			if (kakoi == 1){
				RightAns = 4;
			}
		}
			
		// postInvalidate, because this runs off the UI thread.
		postInvalidate();	
		// The worker's reference is dropped before taps reopen, so PlayThread no longer points at
		// a thread that is ending.
		if (PlayThread != null){
			Thread dummy = PlayThread;
			PlayThread = null;
			dummy.interrupt();
		}
		// Taps count only from here on, once the new strings and RightAns are in place; a tap
		// before this would be scored against the old question.
		Finish = false;
	}

	Canvas canvas;
	/**
	 * Static, so a rebuilt view keeps the word set and the saved-progress keys of the game in
	 * progress.
	 */
	static int Level;
    /**
     * Rows of four encoded strings, one row per question; column k is read through GetString as
     * index k-1.
     */
    static String [][] WOW;
    /**
     * Cumulative row limits of the level-5 sections, assigned only when level 5 is built.
     */
    static int PolyBoundary,StBoundary,RodBoundary;
	
	boolean tablet;
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas c){
		super.onDraw(c);
		
		Play.FinalContext = getContext();
		
		this.canvas = c;
		// -15 on non-tablets, making TopMargin+15, the page top used by the frame images and the
		// eraser, equal to 0.
		TopMargin = -15;
		tablet = tablet();
		if(tablet){
			if (getWidth()>getHeight())
			{
				// On tablets, LeftMargin and TopMargin are the widths of the side and top frame
				// images. The page and every row position are offset by them.
				LeftMargin = getWidth()*50*3/1350;
				// Example: a 1350-pixel-wide landscape tablet gives LeftMargin 150 and TopMargin
				// 150*968/1485 - 15 = 97 - 15 = 82.
				TopMargin = LeftMargin*242*4/1485 - 15;
			}
			else
			{
				// Portrait example: width 800 gives LeftMargin 59 and TopMargin 59*242/165 = 86,
				// with no -15 in this case.
				LeftMargin = getWidth()*50/675;
				TopMargin = LeftMargin*242/165;
			}
		}
		
		// Rescales the tick only when width/12 changes, for example after a rotation, instead of
		// on every draw.
		if (IconSize == 0 || IconSize != (getWidth())/12){
			bitmap = BitmapFactory.decodeResource(res, R.drawable.tick);
			bitmap=Bitmap.createScaledBitmap(bitmap, (getWidth()-LeftMargin)/12, (getWidth()-LeftMargin)/12, true);  //reduce of image resource
		IconSize = (getWidth())/12;}
		
		// Landscape uses 50 instead of 75 per 800 pixels; an 800-pixel landscape phone gets size
		// 50.
		if (getWidth()>(getHeight())){
			size = (getWidth()-LeftMargin)*50/800;
		}else{
			size = (getWidth()-LeftMargin)*75/800;
		}
        
		//Settings Fon
		BitmapDrawable TileMe1 = new BitmapDrawable(BitmapFactory.decodeResource(res, R.drawable.fon));
		TileMe1.setTileModeX(Shader.TileMode.REPEAT);
		TileMe1.setTileModeY(Shader.TileMode.REPEAT);
		TileMe1.setBounds(LeftMargin,TopMargin,getWidth(),getHeight());
		TileMe1.draw(c);
		//Fon
        paint.setTypeface(Play.type);
        paint.setColor(Color.argb(255, 209, 211, 225));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextSize((int)((size)*testSizeRate));
        paintT.setColor(Color.argb(255, 218, 220, 235));
        paintT.setAntiAlias(true);
        paintB.setColor(Color.argb(255, 231, 232, 243));
        paintB.setAntiAlias(true);
        paintC.setColor(Color.argb(255, 223, 222, 225));
        paintC.setAntiAlias(true);
        //Thin lines, upward from the first answer line
        for (int i = (getHeight()-TopMargin)/3 ; i > TopMargin ; i -=(int)(size*1.5)){
            // Each rule is three one-pixel lines: paint, with paintT one pixel above and paintB
            // one below.
            c.drawLine(LeftMargin, TopMargin+i + 2, getWidth(), TopMargin+i + 2, paint);
            c.drawLine(LeftMargin, TopMargin+i + 1, getWidth(), TopMargin+i + 1, paintT);
            c.drawLine(LeftMargin, TopMargin+i + 2 + 1, getWidth(), TopMargin+i + 2 + 1, paintB);
        }
        //Thin lines, downward from the first answer line
        for (int i = (getHeight()-TopMargin)/3 + (int)(size*1.5) ; i < (getHeight()+15) ; i +=(int)(size*1.5)){
            c.drawLine(LeftMargin, TopMargin+i + 2, getWidth(), TopMargin+i + 2, paint);
            c.drawLine(LeftMargin, TopMargin+i + 1, getWidth(), TopMargin+i + 1, paintT);
            c.drawLine(LeftMargin, TopMargin+i + 2 + 1, getWidth(), TopMargin+i + 2 + 1, paintB);
        }
        
        //Draw red line
		paint.setColor(Color.argb(255, 238, 76, 111));
	    // The margin is three lines at x-2, x-3 and x-1, where x is
	    // LeftMargin+(width-LeftMargin)/10, the x at which all row text starts.
	    c.drawLine(LeftMargin+(getWidth()-LeftMargin)/10 - 2, TopMargin, LeftMargin+(getWidth()-LeftMargin)/10 - 2,  TopMargin+(getHeight()-TopMargin), paint);
		paint.setColor(Color.argb(200, 245, 205, 194));
	    c.drawLine(LeftMargin+(getWidth()-LeftMargin)/10-3, TopMargin,  LeftMargin+(getWidth()-LeftMargin)/10-3,  TopMargin+(getHeight()-TopMargin), paint);
		paint.setColor(Color.argb(200, 241, 149, 157));
	    c.drawLine(LeftMargin+(getWidth()-LeftMargin)/10-1, TopMargin,  LeftMargin+(getWidth()-LeftMargin)/10-1,  TopMargin+(getHeight()-TopMargin), paint);
	    // Frame images: the top strip spans the full width and TopMargin+15 pixels in height, the
	    // side strip fills LeftMargin below it; both are decoded and scaled again on each draw.
	    if(tablet){
			bitmap3 = BitmapFactory.decodeResource(res, R.drawable.top);
			bitmap4 = BitmapFactory.decodeResource(res, R.drawable.bot);
			
			bitmap3 = Bitmap.createScaledBitmap(bitmap3, getWidth(), TopMargin+15, true);
			bitmap4 = Bitmap.createScaledBitmap(bitmap4, LeftMargin, getHeight()-TopMargin-15, true);
			
			c.drawBitmap(bitmap3, 0, 0, null);
			c.drawBitmap(bitmap4, 0, TopMargin+15, null);
		}
	    paint.setColor(Color.RED);
	    
	    // The heading sits one row above row 1; in level 5 it follows the section q falls in,
	    // using the cumulative boundaries.
	    if (Level != 5){
	    	c.drawText(context.getResources().getString(R.string.kak_true), LeftMargin+(getWidth()-LeftMargin)/10,  TopMargin+(int)((getHeight()-TopMargin)/3-size*1.5), paint);	
	    }else{
	    	if (q<PolyBoundary){
	    	c.drawText(context.getResources().getString(R.string.kak_true), LeftMargin+(getWidth()-LeftMargin)/10,  TopMargin+(int)((getHeight()-TopMargin)/3-size*1.5), paint);	
	    	}else if (q<StBoundary){
	    		c.drawText(context.getResources().getString(R.string.kak_ud), LeftMargin+(getWidth()-LeftMargin)/10,  TopMargin+(int)((getHeight()-TopMargin)/3-size*1.5), paint);	
	    	}else if (q<RodBoundary){
	    		c.drawText(context.getResources().getString(R.string.kak_rod), LeftMargin+(getWidth()-LeftMargin)/10,  TopMargin+(int)((getHeight()-TopMargin)/3-size*1.5), paint);	
	    	}else{
	    		c.drawText(context.getResources().getString(R.string.kak_zn), LeftMargin+(getWidth()-LeftMargin)/10,  TopMargin+(int)((getHeight()-TopMargin)/3-size*1.5), paint);	
	    	}
	    }
		paint.setColor(Color.argb(255, 1, 83, 130));
		
		// Portrait only: if any option is longer than 18 characters, a rotate hint goes below the
		// rows, its text at size/1.5, with the size restored afterwards.
		if ((getWidth()-LeftMargin)<getHeight()-TopMargin){
			if ((Str1.length() > 18 || Str2.length() > 18|| Str3.length() > 18|| Str4.length() > 18)){
				if (bitmapRot==null){
					bitmapRot = BitmapFactory.decodeResource(res, R.drawable.rot);
					bitmapRot=Bitmap.createScaledBitmap(bitmapRot, (getHeight()-TopMargin)/6, (getHeight()-TopMargin)/6, true);
				}
				
				c.drawBitmap(bitmapRot, LeftMargin+(getHeight()-TopMargin)/6, TopMargin+(int)((getHeight()-TopMargin)/3+size*4*1.5), null);
				
				paint.setTextSize((int)((size)*testSizeRate/1.5));
				c.drawText(context.getResources().getString(R.string.rotate), LeftMargin+(getWidth()-LeftMargin)/10,  TopMargin+(int)((getHeight()-TopMargin)/3-size*1.5+size*8*1.5), paint);	
				paint.setTextSize((int)((size)*testSizeRate));
			}
		}

		// Row 1 of a level-5 second-section question is the red heading, which cannot be tapped.
		if (Level==5 && q >= PolyBoundary){
			paint.setColor(Color.RED);
			c.drawText(Str1, LeftMargin+(getWidth()-LeftMargin)/10,  TopMargin+(getHeight()-TopMargin)/3, paint);	
			paint.setColor(Color.argb(255, 1, 83, 130));
		}else{
			c.drawText(Str1, LeftMargin+(getWidth()-LeftMargin)/10,  TopMargin+(getHeight()-TopMargin)/3, paint);	
		}
		
		c.drawText(Str2, LeftMargin+(getWidth()-LeftMargin)/10,  TopMargin+(getHeight()-TopMargin)/3+(int)(size*1*1.5), paint);	
		c.drawText(Str3, LeftMargin+(getWidth()-LeftMargin)/10,  TopMargin+(getHeight()-TopMargin)/3+(int)(size*2*1.5), paint);	
		c.drawText(Str4, LeftMargin+(getWidth()-LeftMargin)/10,  TopMargin+(getHeight()-TopMargin)/3+(int)(size*3*1.5), paint);	
		
		//Player 1 or 2
		if (getWidth()>getHeight()){
			if (or12 == true){
				c.drawText(context.getResources().getString(R.string.player_1), (int)(LeftMargin+((getWidth()-LeftMargin)*3/4+(getWidth()-LeftMargin)*0.02)), TopMargin+(int)((getHeight()-TopMargin)/3-size*1.5+size*5*1.5), paint);
			}else{
				c.drawText(context.getResources().getString(R.string.player_2), (int)(LeftMargin+((getWidth()-LeftMargin)*3/4+(getWidth()-LeftMargin)*0.02)), TopMargin+(int)((getHeight()-TopMargin)/3-size*1.5+size*5*1.5), paint);
			}
		}else{
			if (or12 == true){
				c.drawText(context.getResources().getString(R.string.player_1), (int)(LeftMargin+((getWidth()-LeftMargin)*3/4-(getWidth()-LeftMargin)*0.11)), TopMargin+(int)((getHeight()-TopMargin)/3-size*1.5+size*5*1.5), paint);
			}else{
				c.drawText(context.getResources().getString(R.string.player_2), (int)(LeftMargin+((getWidth()-LeftMargin)*3/4-(getWidth()-LeftMargin)*0.11)), TopMargin+(int)((getHeight()-TopMargin)/3-size*1.5+size*5*1.5), paint);
			}
		}
		
		//Marks of the players' choices
		if (dif4 == false){
			if (where1 !=0){
			c.drawText(context.getResources().getString(R.string.p1), LeftMargin, TopMargin+(int)((getHeight()-TopMargin)/3-size*1.5+where1*size*1.5), paint);
			}
		}else{
			if (where1 !=0 && where2 !=0){
			c.drawText(context.getResources().getString(R.string.p1), LeftMargin, TopMargin+(int)((getHeight()-TopMargin)/3-size*1.5+where1*size*1.5), paint);
			}
		}
		// Marks sit in the left margin on the chosen row's baseline.
		if (where2 !=0){
			c.drawText(context.getResources().getString(R.string.p2), LeftMargin, TopMargin+(int)((getHeight()-TopMargin)/3-size*1.5+where2*size*1.5), paint);
		}
		// Rounds left, e.g. 20 on round 1 and 1 on the last; drawn one row higher in portrait.
		if (getWidth()-LeftMargin>getHeight()-TopMargin){
			c.drawText(((Round-RoundNow+1) + " "), LeftMargin+(getWidth()-LeftMargin)*4/5, TopMargin+(int)((getHeight()-TopMargin)/3-size*1.5), paint);
		}else{
			c.drawText(((Round-RoundNow+1) + " "), LeftMargin+(getWidth()-LeftMargin)*4/5, TopMargin+(int)((getHeight()-TopMargin)/3-size*2*1.5), paint);
		}
		
		//Image of RIGHT ans
		if (Wrong!=0){
			// The tick's top is 0.9*size above the baseline of row RightAns so it sits beside the
			// text; clearing Wrong keeps it for this one pass only.
			c.drawBitmap(bitmap, LeftMargin + 1, TopMargin+(int)(((getHeight()-TopMargin)/3-size*1.5+RightAns*size*1.5)-size*0.9), null);
			Wrong=0;
		}
		
		// Final screen: each player's name or default label, a large slash and the grade, plus the
		// eraser image in the top-left corner, which onTouchEvent treats as a button.
		if (MegaFinishFlag == true){
			
			paint.setTypeface(Play.typeMega);
			paint.setColor(Color.RED);
			paintT.setColor(Color.RED);
			if (getWidth()>getHeight()){
				if (Name.equals("")){
					c.drawText(context.getResources().getString(R.string.player1), LeftMargin+(((getWidth()-TopMargin)*2/3)-(getWidth()-TopMargin)/24), TopMargin+(getHeight()-TopMargin)*1/4, paint);
				}else{
					c.drawText(Name, LeftMargin+(((getWidth()-TopMargin)*2/3)-(getWidth()-TopMargin)/24), TopMargin+(getHeight()-TopMargin)*1/4, paint);
				}
				
				if (Name2.equals("")){
					c.drawText(context.getResources().getString(R.string.player2), LeftMargin+(((getWidth()-TopMargin)*2/3)-(getWidth()-TopMargin)/24), TopMargin+(getHeight()-TopMargin)*4/6, paint);
				}else{
					c.drawText(Name2, LeftMargin+(((getWidth()-TopMargin)*2/3)-(getWidth()-TopMargin)/24), TopMargin+(getHeight()-TopMargin)*4/6, paint);
				}
				
				paint.setTextSize(size*3);
				c.drawText("/", LeftMargin+(getWidth()-TopMargin)*3/4, TopMargin+(getHeight()-TopMargin)*2/4, paint);
				paintT.setTextSize((int)(size*2*testSizeRate));
				c.drawText(finalStr1, LeftMargin+(getWidth()-TopMargin)*4/5, TopMargin+(getHeight()-TopMargin)*2/4, paintT);
				
				paint.setTextSize(size*3);
				c.drawText("/", LeftMargin+(getWidth()-TopMargin)*3/4, TopMargin+((getHeight()-TopMargin)*7/8+10), paint);
				paintT.setTextSize((int)(size*2*testSizeRate));
				c.drawText(finalStr2, LeftMargin+(getWidth()-TopMargin)*4/5, TopMargin+(getHeight()-TopMargin)*7/8, paintT);
				paint.setTextSize((int)(size*1.5*testSizeRate));
			}else{
				if (Name.equals("")){
					c.drawText(context.getResources().getString(R.string.player1), LeftMargin+(getWidth()-TopMargin)*1/3, TopMargin+(getWidth()-TopMargin)*1/4+(getHeight()-TopMargin)*1/4, paint);
				}else{
					c.drawText(Name, LeftMargin+(getWidth()-TopMargin)*1/3, TopMargin+(getWidth()-TopMargin)*1/4+(getHeight()-TopMargin)*1/4, paint);
				}
				
				if (Name2.equals("")){
					c.drawText(context.getResources().getString(R.string.player2), LeftMargin+(getWidth()-TopMargin)*1/3, TopMargin+(getWidth()-TopMargin)*4/6+(getHeight()-TopMargin)*1/4, paint);
				}else{
					c.drawText(Name2, LeftMargin+(getWidth()-TopMargin)*1/3, TopMargin+(getWidth()-TopMargin)*4/6+(getHeight()-TopMargin)*1/4, paint);
				}
				
				paint.setTextSize(size*3);
				c.drawText("/", LeftMargin+(getWidth()-TopMargin)*3/4, TopMargin+(getWidth()-TopMargin)*2/4+(getHeight()-TopMargin)*1/4, paint);
				paintT.setTextSize((int)(size*2*testSizeRate));
				c.drawText(finalStr1, LeftMargin+(getWidth()-TopMargin)*4/5, TopMargin+(getWidth()-TopMargin)*2/4+(getHeight()-TopMargin)*1/4, paintT);
				
				paint.setTextSize(size*3);
				c.drawText("/", LeftMargin+(getWidth()-TopMargin)*3/4, TopMargin+((getWidth()-TopMargin)*7/8+10)+(getHeight()-TopMargin)*1/4, paint);
				paintT.setTextSize((int)(size*2*testSizeRate));
				c.drawText(finalStr2, LeftMargin+(getWidth()-TopMargin)*4/5, TopMargin+(getWidth()-TopMargin)*7/8+10+(getHeight()-TopMargin)*1/4, paintT);
				paint.setTextSize((int)(size*1.5*testSizeRate));
			}
			
			// Replaces the tick in bitmap with the eraser; its size matches the tap area in
			// onTouchEvent, a quarter by an eighth of the page width in landscape and a half by a
			// quarter in portrait.
			try{
			bitmap = BitmapFactory.decodeResource(res, R.drawable.eraser);
			if (getWidth()>getHeight()){
			bitmap=Bitmap.createScaledBitmap(bitmap, (getWidth()-LeftMargin)/4, (getWidth()-LeftMargin)/8, true);  //reduce of image resource
			}else{
			bitmap=Bitmap.createScaledBitmap(bitmap, (getWidth()-LeftMargin)/2, (getWidth()-LeftMargin)/4, true);  //reduce of image resource	
			}
			c.drawBitmap(bitmap, LeftMargin, TopMargin+15, null);
			}catch(NullPointerException e){
			}
		}
		
		// End-of-game pass: FinishFlag is cleared below and MegaFinishFlag set, so it runs once.
		// finalStr1 and finalStr2 are computed here, after the final-screen code above already ran
		// in this pass, so the postInvalidate at the end is what shows them.
		if (FinishFlag == true){
			
			// 0.95 of Round is 19 for 20 rounds; if either player reaches it on level 1, 2 or 3, a
			// true flag is saved under a level-specific key and, when logged in, a Swarm
			// achievement is unlocked.
			if (Score1 >= Round * 0.95 || Score2 >= Round * 0.95){
				if (Level==1){
					SharedPreferences.Editor editor = Play.mSettings.edit();
					editor.putString("Alu", "true");
					editor.commit();
					if (Swarm.isLoggedIn()) {
						SwarmAchievement.unlock(14818);
					}
				}
				if (Level==2){
					SharedPreferences.Editor editor = Play.mSettings.edit();
		    		editor.putString("Kuzya", "true");
		    		editor.commit();
		    		if (Swarm.isLoggedIn()) {
		    			SwarmAchievement.unlock(14820);
		    		}
				}
				if (Level==3){
					SharedPreferences.Editor editor = Play.mSettings.edit();
		    		editor.putString("Frosia", "true");
		    		editor.commit();
		    		if (Swarm.isLoggedIn()) {
		    			SwarmAchievement.unlock(14822);
		    		}
				}
			}
			
			// Cloud counters read the stored count, treat an empty value as 1, unlock an
			// achievement at a threshold, here 5, and save the count plus one; an empty value thus
			// saves 2.
			if (Score1 >= Round * 0.95 || Score2 >= Round * 0.95){
				if (Swarm.isLoggedIn()) {
		        	SwarmAchievement.unlock(16631);
		        	Swarm.user.getCloudData("GramoteiDva", new SwarmActiveUser.GotCloudDataCB() {							
						@Override
						public void gotData(String data) {
							if (data != null) {
								if (data.length()==0) {
									data = "1";
								}
								
								if (Integer.parseInt(data)>=5){
									SwarmAchievement.unlock(16633);
								}
								
								Swarm.user.saveCloudData("GramoteiDva", Integer.toString(Integer.parseInt(data)+1));
							}	
						}
					});
		        }
			}
			
			// This counter grows only while both players reach 0.95 of Round; any other result
			// saves it as 0, so it counts such games in a row.
			if (Score1 >= Round * 0.95 && Score2 >= Round * 0.95){
				if (Swarm.isLoggedIn()) {
					
					Swarm.user.getCloudData("Dva5podriad", new SwarmActiveUser.GotCloudDataCB() {							
						@Override
						public void gotData(String data) {
							if (data != null) {
								if (data.length()==0) {
									data = "1";
								}
								
								if (Integer.parseInt(data)>=3){
									SwarmAchievement.unlock(16635);
								}
								
								Swarm.user.saveCloudData("Dva5podriad", Integer.toString(Integer.parseInt(data)+1));
							}	
						}
					});
		        }
			}else{
				if (Swarm.isLoggedIn()) {
					Swarm.user.saveCloudData("Dva5podriad", "0");
		        }
			}			
	    	
			FlurryAgent.endTimedEvent( "Time2Player" );
			
			// Grade ladder in steps of 0.05 of Round: a full score gives m1, at least 0.95 gives
			// m2, and so on down to at least 0.4 for m13, below that m14. With Round 20, a score
			// of 15 is below 16 but reaches 15, giving m6.
			if (Score1==Round){
				finalStr1 = context.getResources().getString(R.string.m1);
			}else if(Score1>=Round*0.95){
				finalStr1 = context.getResources().getString(R.string.m2);
			}else if(Score1>=Round*0.9){
				finalStr1 = context.getResources().getString(R.string.m3);
			}else if(Score1>=Round*0.85){
				finalStr1 = context.getResources().getString(R.string.m4);
			}else if(Score1>=Round*0.8){
				finalStr1 = context.getResources().getString(R.string.m5);
			}else if(Score1>=Round*0.75){
				finalStr1 = context.getResources().getString(R.string.m6);
			}else if(Score1>=Round*0.7){
				finalStr1 = context.getResources().getString(R.string.m7);
			}else if(Score1>=Round*0.65){
				finalStr1 = context.getResources().getString(R.string.m8);
			}else if(Score1>=Round*0.6){
				finalStr1 = context.getResources().getString(R.string.m9);
			}else if(Score1>=Round*0.55){
				finalStr1 = context.getResources().getString(R.string.m10);
			}else if(Score1>=Round*0.5){
				finalStr1 = context.getResources().getString(R.string.m11);
			}else if(Score1>=Round*0.45){
				finalStr1 = context.getResources().getString(R.string.m12);
			}else if(Score1>=Round*0.4){
				finalStr1 = context.getResources().getString(R.string.m13);
			}else{
				finalStr1 = context.getResources().getString(R.string.m14);
			}
			
			// Same ladder for player two.
			if (Score2==Round){
				finalStr2 = context.getResources().getString(R.string.m1);
			}else if(Score2>=Round*0.95){
				finalStr2 = context.getResources().getString(R.string.m2);
			}else if(Score2>=Round*0.9){
				finalStr2 = context.getResources().getString(R.string.m3);
			}else if(Score2>=Round*0.85){
				finalStr2 = context.getResources().getString(R.string.m4);
			}else if(Score2>=Round*0.8){
				finalStr2 = context.getResources().getString(R.string.m5);
			}else if(Score2>=Round*0.75){
				finalStr2 = context.getResources().getString(R.string.m6);
			}else if(Score2>=Round*0.7){
				finalStr2 = context.getResources().getString(R.string.m7);
			}else if(Score2>=Round*0.65){
				finalStr2 = context.getResources().getString(R.string.m8);
			}else if(Score2>=Round*0.6){
				finalStr2 = context.getResources().getString(R.string.m9);
			}else if(Score2>=Round*0.55){
				finalStr2 = context.getResources().getString(R.string.m10);
			}else if(Score2>=Round*0.5){
				finalStr2 = context.getResources().getString(R.string.m11);
			}else if(Score2>=Round*0.45){
				finalStr2 = context.getResources().getString(R.string.m12);
			}else if(Score2>=Round*0.4){
				finalStr2 = context.getResources().getString(R.string.m13);
			}else{
				finalStr2 = context.getResources().getString(R.string.m14);
			}
			
			// Counts every finished game; a stored value of 20 or more unlocks its achievement.
			if (Swarm.isLoggedIn()) {
				Swarm.user.getCloudData("LubDliaDv", new SwarmActiveUser.GotCloudDataCB() {							
					@Override
					public void gotData(String data) {
						if (data != null) {
							if (data.length()==0) {
								data = "1";
							}
							if (Integer.parseInt(data)>=20){
								SwarmAchievement.unlock(16629);
							}
							Swarm.user.saveCloudData("LubDliaDv", Integer.toString(Integer.parseInt(data)+1));
						}	
					}
				});
	        }

			Map<String, String> ResultParams = new HashMap<String, String>();
			ResultParams.put( "Result1", Integer.toString(Score1) );
			ResultParams.put( "Result2", Integer.toString(Score2) );
			FlurryAgent.logEvent( "GameResult", ResultParams);
			
			// Releases the finish worker if it is still referenced.
			if (FinishThread != null){
				Thread dummy = FinishThread;
				FinishThread = null;
				dummy.interrupt();
			}
	    	
			// Results dialog; Back closes it and shows the pressback toast, and returning false
			// leaves the key to default handling as well.
			alertbox.setTitle(R.string.gameover);
		    String ResultText = context.getResources().getString(R.string.player1) + " " + context.getResources().getString(R.string.otvetil1) + " " + Score1 + " " + context.getResources().getString(R.string.otvetil2) + "\n" + context.getResources().getString(R.string.player2) + " " + context.getResources().getString(R.string.otvetil1) + " " + Score2 + " " + context.getResources().getString(R.string.otvetil2);
		    alertbox.setMessage(ResultText);
		    alertbox.setOnKeyListener(new DialogInterface.OnKeyListener() {
		    	public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
		    		
		    		if (event.getAction() == KeyEvent.ACTION_DOWN) {
		    			switch (keyCode) {
		    			case KeyEvent.KEYCODE_BACK:	
		    				arg0.cancel();
		    				ToastPressBack();
		    			}
		    		}
		    		return false;
		    	}
		    });
		    
		    alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener () {
		    	public void onClick(DialogInterface arg0, int arg1) {
		    		ToastPressBack();
		    	}
		    });
		    alertbox.show(); 
		    // Cleared before the redraw so the end-of-game work cannot run again.
		    FinishFlag = false;
		    MegaFinishFlag = true;
		    FlurryAgent.logEvent( "Finish2"); 
		    
			Play.MegaFinal = true;
			
			// This redraw shows the final screen with the grades just computed.
			postInvalidate(); //REDRAW
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getAction();        
			int X = (int)e.getX();
    		int Y = (int)e.getY();
			if(action==MotionEvent.ACTION_DOWN){
				//The first row is not clickable for the second part of level 5
				if ((Level != 5 || q < PolyBoundary) && MegaFinishFlag == false && X>LeftMargin+(getWidth()-LeftMargin)/12 && Y <= TopMargin + ((int)((getHeight()-TopMargin)/3 + size*0.7 - size*0.4)) && Y > TopMargin + ((int)((getHeight()-TopMargin)/3 - size*0.7  - size*0.4)) && Finish == false){
					// Player one's tap only records the row and passes the turn; the sound is the
					// same whether or not the row is right.
					if (where1 == 0){//first player
						where1 = 1;
						or12 = false;
						postInvalidate();
						
						//MUSIC
						if (dif == true){
							Music.playPlus(context);
						}
						
					}else{
						// Player two's tap scores both players, sets Wrong so the tick shows, and
						// gives the turn back to player one for the next round.
						where2 = 1;
						Wrong = 1;
						or12 = true;
						// Player one's point and statistics; only player two's result picks the
						// sound.
						if (where1 == RightAns){
							Score1++;
							
							Map<String, String> StatWords = new HashMap<String, String>();
							StatWords.put( "WordRight", StrRight );
							FlurryAgent.logEvent( "StatWords", StatWords);
							
						}else{
							
							Map<String, String> StatWords = new HashMap<String, String>();
							StatWords.put( "WordWrong", StrRight );
							StatWords.put( "WordWrongVersion", Str1 );
							FlurryAgent.logEvent( "StatWords", StatWords);
							
						}
						postInvalidate(); //REDRAW
						if (where2 == RightAns){
							Score2++;
							if (dif == true){
								Music.playPlus(context);
							}
							Map<String, String> StatWords = new HashMap<String, String>();
							StatWords.put( "WordRight", StrRight );
							FlurryAgent.logEvent( "StatWords", StatWords);
						}else{
							if (dif == true){
								Music.playMinus(context);
							}
							
							Map<String, String> StatWords = new HashMap<String, String>();
							StatWords.put( "WordWrong", StrRight );
							StatWords.put( "WordWrongVersion", Str1 );
							FlurryAgent.logEvent( "StatWords", StatWords);
						}
						// A round counts as missed if either player is wrong: the question's index
						// and level are kept, and its words go to List.
						if ((where1 != RightAns) || (where2 != RightAns)){
							ListRabNadOshLevel.add(Level);
							ListRabNadOsh.add(q);
						
							// Second-section level-5 rows add their heading, Str1.
							if (Level == 5 && q >= PolyBoundary){
								if (List.size()==0 || !(Str1.equals(List.get(List.size()-1)))){
									List.add(Str1);		
								}
							}else{
								// Normally the right word is added; when the right answer is the
								// both option, each option other than both and none is added
								// instead.
								if (!StrRight.equals(context.getResources().getString(R.string.both))){
									// Only the last entry is checked, so A, A, B adds A once, but
									// A, B, A adds A twice.
									if (List.size()==0 || !(StrRight.equals(List.get(List.size()-1)))){
										List.add(StrRight);		
									}
								}else{
									if (!Str1.equals(context.getResources().getString(R.string.both)) && !Str1.equals(context.getResources().getString(R.string.none))){
										if (List.size()==0 || !(Str1.equals(List.get(List.size()-1)))){
											List.add(Str1);		
										}
									}
									if (!Str2.equals(context.getResources().getString(R.string.both)) && !Str2.equals(context.getResources().getString(R.string.none))){
										if (List.size()==0 || !(Str2.equals(List.get(List.size()-1)))){
											List.add(Str2);		
										}
									}
									if (!Str3.equals(context.getResources().getString(R.string.both)) && !Str3.equals(context.getResources().getString(R.string.none))){
										if (List.size()==0 || !(Str3.equals(List.get(List.size()-1)))){
											List.add(Str3);		
										}
									}
									if (!Str4.equals(context.getResources().getString(R.string.both)) && !Str4.equals(context.getResources().getString(R.string.none))){
										if (List.size()==0 || !(Str4.equals(List.get(List.size()-1)))){
											List.add(Str4);		
										}
									}
								}
							}
						}
						// With Round 20, the 20th answer makes RoundNow 21 and ends the game
						// through ThreadStartFinish; otherwise the next question is prepared.
						RoundNow++;
						if (RoundNow > Round){
							ThreadStartFinish();
						}else{
							ThreadStart();
						}
					}
				}
				// Row 2 band: from 1.1*size above its baseline at base+1.5*size to 0.4*size below,
				// i.e. base+0.4*size to base+1.9*size; open in every level.
				if (MegaFinishFlag == false && X>LeftMargin+(getWidth()-LeftMargin)/12 && Y <= TopMargin + ((int)((getHeight()-TopMargin)/3 - size*0.7 + size*2*1.5 - size*0.4)) && Y > TopMargin + ((int)((getHeight()-TopMargin)/3 - size*0.7  + size*1.5 - size*0.4)) && Finish == false){
					if (where1 == 0){//first player
						// Same flow as for row 1, with row 2.
						where1 = 2;
						or12 = false;
						postInvalidate();
						
						//MUSIC
						if (dif == true){
							Music.playPlus(context);
						}
         				
					}else{
						// Same scoring, statistics and round change as the row 1 block.
						where2 = 2;
						Wrong = 2;
						or12 = true;
						if (where1 == RightAns){
							Score1++;
							
							Map<String, String> StatWords = new HashMap<String, String>();
							StatWords.put( "WordRight", StrRight );
							FlurryAgent.logEvent( "StatWords", StatWords);
							
						}else{
							
							Map<String, String> StatWords = new HashMap<String, String>();
							StatWords.put( "WordWrong", StrRight );
							StatWords.put( "WordWrongVersion", Str1 );
							FlurryAgent.logEvent( "StatWords", StatWords);
						
						}
						postInvalidate(); //REDRAW
						if (where2 == RightAns){
							Score2++;
							if (dif == true){
								Music.playPlus(context);
							}
							Map<String, String> StatWords = new HashMap<String, String>();
							StatWords.put( "WordRight", StrRight );
							FlurryAgent.logEvent( "StatWords", StatWords);
						}else{
							if (dif == true){
								Music.playMinus(context);
							}
							Map<String, String> StatWords = new HashMap<String, String>();
							StatWords.put( "WordWrong", StrRight );
							StatWords.put( "WordWrongVersion", Str1 );
							FlurryAgent.logEvent( "StatWords", StatWords);
						}
						if ((where1 != RightAns) || (where2 != RightAns)){
							ListRabNadOshLevel.add(Level);
							ListRabNadOsh.add(q);
						
							if (Level == 5 && q >= PolyBoundary){
								if (List.size()==0 || !(Str1.equals(List.get(List.size()-1)))){
									List.add(Str1);		
								}
							}else{
								if (!StrRight.equals(context.getResources().getString(R.string.both))){
									if (List.size()==0 || !(StrRight.equals(List.get(List.size()-1)))){
										List.add(StrRight);		
									}
								}else{
									if (!Str1.equals(context.getResources().getString(R.string.both)) && !Str1.equals(context.getResources().getString(R.string.none))){
										if (List.size()==0 || !(Str1.equals(List.get(List.size()-1)))){
											List.add(Str1);		
										}
									}
									if (!Str2.equals(context.getResources().getString(R.string.both)) && !Str2.equals(context.getResources().getString(R.string.none))){
										if (List.size()==0 || !(Str2.equals(List.get(List.size()-1)))){
											List.add(Str2);		
										}
									}
									if (!Str3.equals(context.getResources().getString(R.string.both)) && !Str3.equals(context.getResources().getString(R.string.none))){
										if (List.size()==0 || !(Str3.equals(List.get(List.size()-1)))){
											List.add(Str3);		
										}
									}
									if (!Str4.equals(context.getResources().getString(R.string.both)) && !Str4.equals(context.getResources().getString(R.string.none))){
										if (List.size()==0 || !(Str4.equals(List.get(List.size()-1)))){
											List.add(Str4);		
										}
									}
								}
							}
						}
						
						RoundNow++;
						if (RoundNow > Round){
							ThreadStartFinish();
						}else{
							ThreadStart();
						}
					}
				}
				// Row 3 band: base+1.9*size to base+3.4*size, around the baseline at base+3*size.
				if (MegaFinishFlag == false && X>LeftMargin+(getWidth()-LeftMargin)/12 && Y <= TopMargin + ((int)((getHeight()-TopMargin)/3 - size*0.7 + size*3*1.5 - size*0.4)) && Y > TopMargin + ((int)((getHeight()-TopMargin)/3 - size*0.7  + size*2*1.5 - size*0.4)) && Finish == false){
					if (where1 == 0){//first player
						where1 = 3;
						or12 = false;
						postInvalidate();
						
						//MUSIC
						if (dif == true){
							Music.playPlus(context);
						}
         				
					}else{
						// Same scoring, statistics and round change as the row 1 block.
						where2 = 3;
						Wrong = 3;
						or12 = true;
						if (where1 == RightAns){
							Score1++;
							
							Map<String, String> StatWords = new HashMap<String, String>();
							StatWords.put( "WordRight", StrRight );
							FlurryAgent.logEvent( "StatWords", StatWords);
							
						}else{
							
							Map<String, String> StatWords = new HashMap<String, String>();
							StatWords.put( "WordWrong", StrRight );
							StatWords.put( "WordWrongVersion", Str1 );
							FlurryAgent.logEvent( "StatWords", StatWords);
						
						}
						postInvalidate(); //REDRAW
						if (where2 == RightAns){
							Score2++;
							if (dif == true){
								Music.playPlus(context);
							}
							Map<String, String> StatWords = new HashMap<String, String>();
							StatWords.put( "WordRight", StrRight );
							FlurryAgent.logEvent( "StatWords", StatWords);
						}else{
							if (dif == true){
								Music.playMinus(context);
							}
							Map<String, String> StatWords = new HashMap<String, String>();
							StatWords.put( "WordWrong", StrRight );
							StatWords.put( "WordWrongVersion", Str1 );
							FlurryAgent.logEvent( "StatWords", StatWords);
						}
						if ((where1 != RightAns) || (where2 != RightAns)){
							ListRabNadOshLevel.add(Level);
							ListRabNadOsh.add(q);
						
							if (Level == 5 && q >= PolyBoundary){
								if (List.size()==0 || !(Str1.equals(List.get(List.size()-1)))){
									List.add(Str1);		
								}
							}else{
								if (!StrRight.equals(context.getResources().getString(R.string.both))){
									if (List.size()==0 || !(StrRight.equals(List.get(List.size()-1)))){
										List.add(StrRight);		
									}
								}else{
									if (!Str1.equals(context.getResources().getString(R.string.both)) && !Str1.equals(context.getResources().getString(R.string.none))){
										if (List.size()==0 || !(Str1.equals(List.get(List.size()-1)))){
											List.add(Str1);		
										}
									}
									if (!Str2.equals(context.getResources().getString(R.string.both)) && !Str2.equals(context.getResources().getString(R.string.none))){
										if (List.size()==0 || !(Str2.equals(List.get(List.size()-1)))){
											List.add(Str2);		
										}
									}
									if (!Str3.equals(context.getResources().getString(R.string.both)) && !Str3.equals(context.getResources().getString(R.string.none))){
										if (List.size()==0 || !(Str3.equals(List.get(List.size()-1)))){
											List.add(Str3);		
										}
									}
									if (!Str4.equals(context.getResources().getString(R.string.both)) && !Str4.equals(context.getResources().getString(R.string.none))){
										if (List.size()==0 || !(Str4.equals(List.get(List.size()-1)))){
											List.add(Str4);		
										}
									}
								}
							}
						}
						RoundNow++;
						if (RoundNow > Round){
							ThreadStartFinish();
						}else{
							ThreadStart();
						}
					}
				}
				// Row 4 band: base+3.4*size to base+4.9*size, around the baseline at
				// base+4.5*size.
				if (MegaFinishFlag == false && X>LeftMargin+(getWidth()-LeftMargin)/12 && Y <= TopMargin + ((int)((getHeight()-TopMargin)/3 - size*0.7 + size*4*1.5 - size*0.4)) && Y > TopMargin + ((int)((getHeight()-TopMargin)/3 - size*0.7  + size*3*1.5 - size*0.4)) && Finish == false){
					if (where1 == 0){//first player
						where1 = 4;
						or12 = false;
						postInvalidate();
						
						//MUSIC
						if (dif == true){
							Music.playPlus(context);
						}
         				
					}else{
						// Same scoring, statistics and round change as the row 1 block.
						where2 = 4;
						Wrong = 4;
						or12 = true;
						if (where1 == RightAns){
							Score1++;
							
							Map<String, String> StatWords = new HashMap<String, String>();
							StatWords.put( "WordRight", StrRight );
							FlurryAgent.logEvent( "StatWords", StatWords);
							
						}else{
							
							Map<String, String> StatWords = new HashMap<String, String>();
							StatWords.put( "WordWrong", StrRight );
							StatWords.put( "WordWrongVersion", Str1 );
							FlurryAgent.logEvent( "StatWords", StatWords);
						
						}
						postInvalidate(); //REDRAW
						if (where2 == RightAns){
							Score2++;
							if (dif == true){
								Music.playPlus(context);
							}
							Map<String, String> StatWords = new HashMap<String, String>();
							StatWords.put( "WordRight", StrRight );
							FlurryAgent.logEvent( "StatWords", StatWords);
						}else{
							if (dif == true){
								Music.playMinus(context);
							}
							Map<String, String> StatWords = new HashMap<String, String>();
							StatWords.put( "WordWrong", StrRight );
							StatWords.put( "WordWrongVersion", Str1 );
							FlurryAgent.logEvent( "StatWords", StatWords);
						}
						if ((where1 != RightAns) || (where2 != RightAns)){
							ListRabNadOshLevel.add(Level);
							ListRabNadOsh.add(q);
						
							if (Level == 5 && q >= PolyBoundary){
								if (List.size()==0 || !(Str1.equals(List.get(List.size()-1)))){
									List.add(Str1);		
								}
							}else{
								if (!StrRight.equals(context.getResources().getString(R.string.both))){
									if (List.size()==0 || !(StrRight.equals(List.get(List.size()-1)))){
										List.add(StrRight);		
									}
								}else{
									if (!Str1.equals(context.getResources().getString(R.string.both)) && !Str1.equals(context.getResources().getString(R.string.none))){
										if (List.size()==0 || !(Str1.equals(List.get(List.size()-1)))){
											List.add(Str1);		
										}
									}
									if (!Str2.equals(context.getResources().getString(R.string.both)) && !Str2.equals(context.getResources().getString(R.string.none))){
										if (List.size()==0 || !(Str2.equals(List.get(List.size()-1)))){
											List.add(Str2);		
										}
									}
									if (!Str3.equals(context.getResources().getString(R.string.both)) && !Str3.equals(context.getResources().getString(R.string.none))){
										if (List.size()==0 || !(Str3.equals(List.get(List.size()-1)))){
											List.add(Str3);		
										}
									}
									if (!Str4.equals(context.getResources().getString(R.string.both)) && !Str4.equals(context.getResources().getString(R.string.none))){
										if (List.size()==0 || !(Str4.equals(List.get(List.size()-1)))){
											List.add(Str4);		
										}
									}
								}
							}
						}
						RoundNow++;
						if (RoundNow > Round){
							ThreadStartFinish();
						}else{
							ThreadStart();
						}
					}
				}
				
				// On the final screen a tap in the eraser corner opens the review list, only if
				// List has words; the bounds match the eraser image size for each orientation.
				if (MegaFinishFlag == true && List.size() > 0){
					if ((getWidth()-LeftMargin)>getHeight()-TopMargin){
					if (X<=LeftMargin+(getWidth()-LeftMargin)/4 && Y<=TopMargin+(getWidth()-LeftMargin)/8){
						FlurryAgent.logEvent( "FinishErazer2");
						  
						Okno();
						Toast.makeText(getContext(), context.getResources().getString(R.string.list_osh_click), Toast.LENGTH_LONG).show();
					}}else if ((getWidth()-LeftMargin)<getHeight()-TopMargin){
					if (X<=LeftMargin+(getWidth()-LeftMargin)/2 && Y<=TopMargin+(getWidth()-LeftMargin)/4){
						FlurryAgent.logEvent( "FinishErazer2");
						  
						Okno();
						Toast.makeText(getContext(), context.getResources().getString(R.string.list_osh_click), Toast.LENGTH_LONG).show();
					}
					}
				}
			}        
		// Always true, so the view keeps receiving the rest of each gesture.
		return true;
	}
	
	/**
	 * Runs on the finish worker: blocks taps, waits one second, then sets FinishFlag and requests
	 * the redraw that does the end-of-game work.
	 */
	protected void Finish(){
		Finish = true;
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		FinishFlag = true;
		postInvalidate();
	}
	
	/**
	 * Array copy of List for the dialog; the click listener reads words from it by position.
	 */
	String[] ListOsh;
	
	/**
	 * Shows List as a single-choice dialog; picking a word opens either a web page for it or the
	 * ParsWord screen.
	 */
	public void Okno(){
		OshibkiDialog.setTitle(context.getResources().getString(R.string.list_osh));
		OshibkiDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	    	public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
	    		if (event.getAction() == KeyEvent.ACTION_DOWN) {
	    			switch (keyCode) {
	    			case KeyEvent.KEYCODE_BACK:	
	    				arg0.cancel();
	    				ToastPressBack();
	    			}
	    		}
	    		return false;
	    	}
	    });
		
		ListOsh = new String[List.size()];
		for (int i = 0 ; i < List.size() ; i++){
			ListOsh[i] = List.get(i);
		}
    // Item 0 starts checked. If the link prefix resource is non-empty, the word goes between the
    // two link resources and is opened with ACTION_VIEW; otherwise ParsWord starts with the word
    // and "Play" as the caller.
    OshibkiDialog.setSingleChoiceItems(ListOsh, 0, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialoginterface, int i) {
        	if (!context.getResources().getString(R.string.yandex).equals("")){
        		Uri address =  Uri.parse(context.getResources().getString(R.string.yandex) + ListOsh[i] + context.getResources().getString(R.string.yandex2)); 
            	Intent openlink = new Intent(Intent.ACTION_VIEW, address); 
            	context.startActivity(openlink);
            } else {
            	Intent intent=new Intent(context, ParsWord.class);
	            intent.putExtra("Word", ListOsh[i]);
	            intent.putExtra("Who", "Play");
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            context.startActivity(intent);
            }
        }
    });  
    OshibkiDialog.show();
 }

 /**
  * Index in WOW of the current question, chosen by PreStart.
  */
 int q;
 /**
  * WOW.length + 1; kol-1 is the number of rows in one lap.
  */
 int kol;
 /**
  * Returns column kakoi (1-based) of row q; XOR with the same key undoes the encoding, so decoding
  * repeats it byte by byte, with getBytes and new String both using the platform default charset.
  * A row or column past the table gives an empty string instead of an exception.
  */
 private String GetString(int q, int kakoi) {
		String s;
		try {
			
			String cell = WOW[q][kakoi-1];
		
			//words are stored XOR-ed with 0x12
			byte[] encoded = cell.getBytes();
			byte[] decoded = new byte[encoded.length];

			for (int i = 0; i < encoded.length; i++) {
				decoded[i] = (byte) (encoded[i] ^ 0x12);
			}
			s = new String(decoded);
			} catch (ArrayIndexOutOfBoundsException e) {
			// эту ошибку могли вызвать неправильные данные
			System.out.println("Exeption. Вышло за пределы массива");
			s = "";
			}
			return s;
		}
 /**
  * Sizes Mas for WOW and restores the current lap from SharedPreferences: a key "LIST<Level> <i>"
  * holding 1 marks row i as dealt and counts toward MasInd, and a missing key counts as undealt.
  * If every row was already dealt, a new lap starts at once, so PreStart always finds a free row.
  */
 private void NullingMas(){
	 SharedPreferences.Editor editor = Play.mSettings.edit();
		kol = WOW.length+1;
		Mas = new boolean [kol];
		MasInd = 0;
		for (int i = 0 ; i < kol-1 ; i++){
			if (Play.mSettings.contains("LIST"+ Level + " " + i)){
				
				String st = Play.mSettings.getString("LIST"+ Level + " " + i, "0");
				int ind=Integer.parseInt(st);
				if (ind == 1){
				Mas[i] = true;
				MasInd ++;
				}
			}
		}
		// Example: WOW with 30 rows gives kol 31; 30 saved 1s mean the lap is complete, so all 30
		// keys are reset to "0".
		if (MasInd == kol-1){
			FlurryAgent.logEvent("NewLapOfWords");
			for (int i = 0 ; i < kol-1 ; i++){
				Mas[i] = false;
				editor.putString("LIST"+ Level + " " + i, "0");
			}
			editor.commit();
			MasInd = 0;
		}
 }
}

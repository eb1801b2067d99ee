/*
 * A custom View that runs a multiple-choice quiz over saved entries and draws it on a ruled-paper
 * background. The constructor builds one merged string table per level key and collects up to 20
 * (level key, row) pairs whose saved preference flag is true; Round becomes that count. Each round
 * a worker thread runs PreStart, which waits, takes the next pair and fills four text lines with
 * rotated answer columns. onTouchEvent maps a tap to one of those lines, scores it through Wrong,
 * WhoWrong and RightAns, which the next onDraw turns into tick and cross icons, and starts the
 * next round or the finish sequence. The Finish flag gates taps between rounds; after the result
 * dialog, an eraser icon opens the list of collected mistakes.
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

import java.util.ArrayList;
import java.util.Timer;

/**
 * The static fields outlive any one instance; the constructor resets MegaFinishFlag and both
 * static lists and sets Round, but RightAns and WhoWrong keep whatever the last round left in
 * them.
 */
public class RabNadOshView extends View {
	Canvas canvas;
	Timer timer;
	/**
	 * Field initializers run after super(context), so getResources() and getContext() already have
	 * a context here.
	 */
	Resources res = this.getResources();
	int tick;
	Bitmap bitmap;
	Bitmap bitmap2;
	Bitmap bitmap3;
	Bitmap bitmap4;
	Bitmap bitmapRot;
	int x;
	int y;
	boolean FlagBit = true;
	int IconSize = 0;
	int x1;
	int LeftMargin;
	int TopMargin;
	int size;
	final EditText input = new EditText(getContext());
	/**
	 * Reused by onDraw to build the game-over dialog.
	 */
	AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
	AlertDialog.Builder alertboxName = new AlertDialog.Builder(getContext());
	Thread PlayThread;
	Thread FinishThread;
	public static final String APP_PREFERENCES = "mysettings";
	public static SharedPreferences mSettings;
	/**
	 * Filled and shown by Okno each time the eraser area is tapped.
	 */
	AlertDialog.Builder OshibkiDialog = new AlertDialog.Builder(getContext());
	/**
	 * Words gathered after wrong answers, in order; a word is skipped only when it equals the last
	 * one added, so non-adjacent repeats stay.
	 */
	ArrayList<String> List = new ArrayList<String>();
	String [] ListOsh;
	/**
	 * Row indices recorded in onDraw after a right answer, index-aligned with ListRabNadOshLevel,
	 * which holds the matching level keys.
	 */
	public static ArrayList<Integer> ListRabNadOsh = new ArrayList<Integer>();
	public static ArrayList<Integer> ListRabNadOshLevel = new ArrayList<Integer>();
	public static int [] DataPic = {0,-1,-1,-1,-1};
	int renderButton;
	int RenName;
	/**
	 * Number of rounds, set from MasInd in the constructor; 0 means no flagged entry was found,
	 * and onDraw then shows the intro text instead of a question.
	 */
	static int Round = 20;
	/**
	 * One-based line (1 to 4) that holds the correct option, set by PreStart and used by onDraw to
	 * place the tick.
	 */
	static int RightAns = 0;
	/**
	 * One-based line the player tapped; onDraw sets it to -3 once the cross is drawn.
	 */
	static int WhoWrong = 0;
	int ThPos;
	String [] ButTxt = new String [5];
	boolean [] SFlag = new boolean [5];
	boolean [] SFlagContin = new boolean [5];
	boolean [] ButEnabled = {true, true, true, true, true};
	String Name;
	int Level;
	/**
	 * Starts at 1 and rises on every answered tap; the counter drawn is Round - RoundNow + 1, so
	 * with Round 20 the first question shows 20.
	 */
	int RoundNow = 1;
	/**
	 * Str1 to Str4 are the four lines on screen and StrRight the correct text; answers are
	 * compared with equals, so any line whose text matches StrRight counts as right.
	 */
	String Str = null;
	String Str1 = "";
	String Str2 = "";
	String Str3 = "";
	String Str4 = "";
	String StrRight = "";
	int Score = 0;
	/**
	 * 1 after a right tap, -1 after a wrong one, 0 otherwise; onDraw reads it once and resets it
	 * to 0.
	 */
	int Wrong = 0;
	int ColCount;
	int ColCount1;
	int ColCount2;
	int ColCount3;
	String finalStr = "";
	/**
	 * Mas and MasL are parallel: Mas holds a row index and MasL the level key of the table it
	 * belongs to.
	 */
	ArrayList<Integer> Mas = new ArrayList<Integer>();
	ArrayList<Integer> MasL = new ArrayList<Integer>();
	/**
	 * Starts at -1 so the first PreStart moves it to entry 0; MasInd counts collected entries and
	 * stops at 20.
	 */
	int MasPos = -1;
	int MasInd = 0;
	/**
	 * False until the first PreStart, which therefore skips the pause and shows the first question
	 * at once.
	 */
	boolean Start = false;
	String Debug = "";
	double testSizeRate = 1;
	boolean Oshibki = false;
	int IndexPic = 0;
	int Index = 0;
	/**
	 * Level key of the current entry; 5 selects the combined table whose row index also picks the
	 * heading and the task-line layout.
	 */
	int LocalLevel = 1;
	/**
	 * Keeps the constructor's table building and thread start to a single pass.
	 */
	boolean StartFlag = true;
	boolean PreStartFlag = true;
	boolean FinishFlag = false;
	/**
	 * True while no answer may be taken: between a tap and the next question, while the finish
	 * runs, and when Round is 0.
	 */
	boolean Finish = true;
	/**
	 * Set once the result dialog has been shown; it disables answer taps and enables the eraser
	 * area.
	 */
	public static boolean MegaFinishFlag = false;
	boolean KillThread = false;
	boolean ToastTrue = false;
	Context context = getContext();
	Paint paint = new Paint ();
	Paint paintT = new Paint ();
	Paint paintB = new Paint ();
	Paint paintC = new Paint ();
	int KolPress = 0;
	/**
	 * Lets the finish sequence run at most once.
	 */
	boolean FinishPending = true;
	boolean dif = false;
	/**
	 * Seconds PreStart waits before the next question, long enough to see the marks.
	 */
	int TimeSleep = 2;
	/**
	 * Cumulative end indices of the first three blocks in the combined table for key 5; rows from
	 * RodBoundary on belong to the fourth block.
	 */
	int PolyBoundary,StBoundary,RodBoundary;
	boolean tablet;


	/**
	 * Scratch slot: each Zapolnenie call scans whatever table WOW holds when it is called; the
	 * fields below keep each table under the key GetString uses.
	 */
	String [][] WOW;
	String [][] WOWWHOC2;
	String [][] WOWWHOS2;
	String [][] WOWWHOP2;
	String [][] WOWWHOPoly;
	String [][] WOWWHO;

	public RabNadOshView(Context context) {
		super(context);
		// These statics survive earlier instances, so they are cleared before a new game fills
		// them.
		MegaFinishFlag = false;
		ListRabNadOshLevel = new ArrayList<Integer>();
		ListRabNadOsh = new ArrayList<Integer>();
		// dif turns on the answer sounds; TimeSleep is the pause between rounds in seconds.
		if (RabNadOsh.dif1) dif = true;
		TimeSleep = RabNadOsh.speed;
		if(StartFlag){
			WOW = PK.world;
			// Entries are gathered in key order -1, 1, 2, 3, 5, 4, 0 and gathering stops at 20 in
			// total, so earlier keys win: with 15 flagged rows under key 1 and 10 under key 2, all
			// 15 come from key 1 and only the first 5 from key 2.
			Zapolnenie(-1);
			if(!Play.bras) {
				WOW = PK.worldC;
			}
			else {
				// The combined table keeps the base rows first, so indices stored under the same level
				// key stay valid when the added rows are appended after them.
				WOW = new String[PK.worldC.length + PK.worldC2.length][4];
				System.arraycopy(PK.worldC,0,WOW,0,PK.worldC.length);
				System.arraycopy(PK.worldC2,0,WOW,PK.worldC.length,PK.worldC2.length);
			}
				WOWWHOC2 = WOW;
			Zapolnenie(1);
			if(!Play.bras) {
				WOW = PK.worldS;
			}
			else {
				WOW = new String[PK.worldS.length + PK.worldS2.length][4];
				System.arraycopy(PK.worldS,0,WOW,0,PK.worldS.length);
				System.arraycopy(PK.worldS2,0,WOW,PK.worldS.length,PK.worldS2.length);
			}
				WOWWHOS2 = WOW;
			Zapolnenie(2);
			if(!Play.bras) {
				WOW = PK.worldP;
			} else {
				WOW = new String[PK.worldP.length + PK.worldP2.length][4];
				System.arraycopy(PK.worldP,0,WOW,0,PK.worldP.length);
				System.arraycopy(PK.worldP2,0,WOW,PK.worldP.length,PK.worldP2.length);
			}
			WOWWHOP2 = WOW;
			Zapolnenie(3);
			// Example: blocks of 10, 6 and 4 rows give boundaries 10, 16 and 20; row 17 then
			// belongs to the third block and row 20 onward to the fourth.
			PolyBoundary = PK.worldPoly.length;
			StBoundary = PolyBoundary + PK.worldPolySt.length;
			RodBoundary = StBoundary + PK.worldPolyRod.length;
			WOW = new String[PK.worldPoly.length + PK.worldPolySt.length + PK.worldPolyRod.length+PK.worldPolyZn.length][4];
			System.arraycopy(PK.worldPoly,0,WOW,0,PK.worldPoly.length);
			System.arraycopy(PK.worldPolySt,0,WOW,PK.worldPoly.length,PK.worldPolySt.length);
			System.arraycopy(PK.worldPolyRod,0,WOW,PK.worldPoly.length+PK.worldPolySt.length,PK.worldPolyRod.length);
			System.arraycopy(PK.worldPolyZn,0,WOW,PK.worldPoly.length+PK.worldPolySt.length+PK.worldPolyRod.length,PK.worldPolyZn.length);
			WOWWHOPoly = WOW;
			Zapolnenie(5);
			// Key 4 scans the base table directly, with no merged copy.
			WOW = PK.worldWin;
			Zapolnenie(4);

			// Key 0 scans the concatenation of all the other tables, so its row indices count
			// across every block in this order.
			if(!Play.bras) {
				WOW = new String[PK.worldC.length+PK.worldS.length+PK.worldP.length][4];
				System.arraycopy(PK.worldC,0,WOW,0,PK.worldC.length);
				System.arraycopy(PK.worldS,0,WOW,PK.worldC.length,PK.worldS.length);
				System.arraycopy(PK.worldP,0,WOW,PK.worldC.length+PK.worldS.length,PK.worldP.length);
			} else {
				WOW = new String[PK.worldC.length+PK.worldS.length+PK.worldP.length + PK.worldC2.length+PK.worldS2.length+PK.worldP2.length][4];
				System.arraycopy(PK.worldC,0,WOW,0,PK.worldC.length);
				System.arraycopy(PK.worldS,0,WOW,PK.worldC.length,PK.worldS.length);
				System.arraycopy(PK.worldP,0,WOW,PK.worldC.length+PK.worldS.length,PK.worldP.length);
				System.arraycopy(PK.worldC2,0,WOW,PK.worldC.length+PK.worldS.length+PK.worldP.length,PK.worldC2.length);
				System.arraycopy(PK.worldS2,0,WOW,PK.worldC.length+PK.worldS.length+PK.worldP.length+PK.worldC2.length,PK.worldS2.length);
				System.arraycopy(PK.worldP2,0,WOW,PK.worldC.length+PK.worldS.length+PK.worldP.length+PK.worldC2.length+PK.worldS2.length,PK.worldP2.length);
			}
			WOWWHO = WOW;
			Zapolnenie(0);
			// With no true flags MasInd is 0, so Round is 0 and the game shows only the intro
			// text.
			Round = MasInd;
			testSizeRate = RabNadOsh.testSizeRate;
			// Starts the first round; because Start is still false, PreStart fills the first
			// question without pausing.
			ThreadStart();
			StartFlag = false;
		}

	}

	public void ToastPressBack(){
		Toast.makeText(getContext(), getResources().getString(R.string.pressback), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs PreStart on a new worker thread so its pause does not block the UI thread.
	 */
	public void ThreadStart(){
		// Taps wait for the new round from here, not from when the worker gets to run.
		Finish = true;
		PlayThread = new Thread(new Runnable() {
			public void run() {
				PreStart();
				// After PreStart returns, a pending back press clears PlayThread and interrupts
				// whatever thread it holds at that moment.
				if (RabNadOsh.BackPressed && PlayThread != null)
				{
					Thread dummy = PlayThread;
					PlayThread = null;
					dummy.interrupt();
				}
			}
		});
		PlayThread.start();
	}

	/**
	 * Runs Finish on its own thread after the last answer; Finish is set first so no further
	 * answer taps are taken.
	 */
	public void ThreadStartFinish(){
		Finish = true;
		FinishThread = new Thread(new Runnable() {
			public void run() {
				// FinishPending lets the finish sequence run at most once even if more taps reach
				// this method.
				if (FinishPending){
					FinishPending = false;
					Finish();
					Thread.currentThread().interrupt();
				}
			}
		});
		FinishThread.start();
	}

	/**
	 * True on API 13 and above when the smallest screen width is at least 600 dp; older devices
	 * always count as phones.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public boolean tablet()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
			return getResources().getConfiguration().smallestScreenWidthDp >= 600;
		}
		else return false;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		// Stores the current context in RabNadOsh.FinalContext on every draw.
		RabNadOsh.FinalContext = getContext();
		canvas = c;
		tablet = tablet();
		// Tablet margins leave room for the header and side images; landscape width 1350 gives
		// LeftMargin 150 and TopMargin 150*968/1485 = 97, portrait width 675 gives 50 and
		// 12100/165 = 73. On other devices both margins keep their default of 0.
		if (tablet == true){
			if (getWidth()>getHeight()){
				LeftMargin = getWidth()*50*3/1350;
				TopMargin = LeftMargin*242*4/1485;
			}
			else{
				LeftMargin = getWidth()*50/675;
				TopMargin = LeftMargin*242/165;
			}
		}
		// The tick and cross bitmaps are rebuilt only when the row width changes, as on rotation;
		// IconSize holds the last icon size, one twelfth of the width right of LeftMargin.
		if (IconSize==0 || IconSize != (getWidth() - LeftMargin) / 12) {
			bitmap = BitmapFactory.decodeResource(res, R.drawable.tick);
			bitmap = Bitmap.createScaledBitmap(bitmap, (getWidth() - LeftMargin) / 12,
					(getWidth() - LeftMargin) / 12, true);
			bitmap2 = BitmapFactory.decodeResource(res, R.drawable.cancel);
			bitmap2 = Bitmap.createScaledBitmap(bitmap2, (getWidth() - LeftMargin) / 12,
					(getWidth() - LeftMargin) / 12, true);
			IconSize = (getWidth() - LeftMargin) / 12;
		}

		// Text size is 1/16 of the usable width in landscape and 3/32 in portrait: width 800 with
		// no margin gives 50 or 75.
		if (getWidth() - LeftMargin > getHeight() - TopMargin) {
			size = (getWidth() - LeftMargin) * 50 / 800;
		} else size = (getWidth() - LeftMargin) * 75 / 800;

		// The tiled background fills only the area right of LeftMargin and below TopMargin.
		BitmapDrawable TileMe = new BitmapDrawable(BitmapFactory.decodeResource(res, R.drawable.fon));
		TileMe.setTileModeX(Shader.TileMode.REPEAT);
		TileMe.setTileModeY(Shader.TileMode.REPEAT);
		TileMe.setBounds(LeftMargin, TopMargin, getWidth(), getHeight());
		TileMe.draw(c);

		paint.setTypeface(RabNadOsh.type);
		paint.setColor(Color.argb(255, 209, 211, 225));
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextSize((int) (size * testSizeRate));

		paintT.setColor(Color.argb(255, 218, 220, 235));
		paintT.setAntiAlias(true);
		paintB.setColor(Color.argb(255, 231, 232, 243));
		paintB.setAntiAlias(true);

		paintC.setColor(Color.argb(255, 223, 222, 225));
		paintC.setAntiAlias(true);

		// Rules are drawn upward from one third of the height, then downward, with a pitch of size
		// * 1.5, the same step as the text lines, so each line of text sits on a rule; each rule
		// is three one-pixel lines in slightly different shades.
		int height = (getHeight() - TopMargin) / 3;
		while (height > TopMargin) {
			c.drawLine(LeftMargin, TopMargin + height + 2, getWidth(), TopMargin + height + 2, paint);
			c.drawLine(LeftMargin, TopMargin + height + 2 - 1, getWidth(), TopMargin + height + 2 - 1, paintT);
			c.drawLine(LeftMargin, TopMargin + height + 2 + 1, getWidth(), TopMargin + height + 2 + 1, paintB);
			height -= (int) (size * 1.5);
		}

		height = (getHeight() - TopMargin) / 3 + (int) (size * 1.5);
		while (height < getHeight()) {
			c.drawLine(LeftMargin, TopMargin + height + 2, getWidth(), TopMargin + height + 2, paint);
			c.drawLine(LeftMargin, TopMargin + height + 2 - 1, getWidth(), TopMargin + height + 2 - 1, paintT);
			c.drawLine(LeftMargin, TopMargin + height + 2 + 1, getWidth(), TopMargin + height + 2 + 1, paintB);
			height += (int) (size * 1.5);
		}

		// The header and side images are decoded and scaled to the margins on every tablet draw.
		if (tablet == true){
			bitmap3 = BitmapFactory.decodeResource(res, R.drawable.top);
			bitmap4 = BitmapFactory.decodeResource(res, R.drawable.bot);
			bitmap3 = Bitmap.createScaledBitmap(bitmap3, getWidth(), TopMargin, true);
			bitmap4 = Bitmap.createScaledBitmap(bitmap4, LeftMargin, getHeight()-TopMargin, true);
			c.drawBitmap(bitmap3, 0, 0, null);
			c.drawBitmap(bitmap4, 0, TopMargin, null);
		}

		// The vertical margin line sits at one tenth of the usable width, where text lines start,
		// drawn as three adjacent one-pixel lines.
		paint.setColor(Color.argb(255, 238, 76, 111));
		c.drawLine(LeftMargin + (getWidth() - LeftMargin) / 10 - 2, TopMargin, LeftMargin + (getWidth() - LeftMargin) / 10 - 2, TopMargin + (getHeight() - TopMargin), paint);

		paint.setColor(Color.argb(200, 245, 205, 194));
		c.drawLine(LeftMargin + (getWidth() - LeftMargin) / 10 - 3, TopMargin, LeftMargin + (getWidth() - LeftMargin) / 10 - 3, TopMargin + (getHeight() - TopMargin), paint);

		paint.setColor(Color.argb(200, 241, 149, 157));
		c.drawLine(LeftMargin + (getWidth() - LeftMargin) / 10 - 1, TopMargin, LeftMargin + (getWidth() - LeftMargin) / 10 - 1, TopMargin + (getHeight() - TopMargin), paint);

		paint.setColor(Color.RED);

		if (Round != 0)	{
			if (LocalLevel != 5) c.drawText(context.getResources().getString(R.string.kak_true), LeftMargin + (getWidth() - LeftMargin) / 10, TopMargin + (int) ((getHeight() - TopMargin) / 3 - size * 1.5), paint);
			else {
				// For key 5 the heading depends on which block the row falls in; with boundaries
				// 10, 16 and 20, row 17 gets the third heading.
				if (Mas.get(MasPos) < PolyBoundary) c.drawText(context.getResources().getString(R.string.kak_true), LeftMargin + (getWidth() - LeftMargin) / 10, TopMargin + (int) ((getHeight() - TopMargin) / 3 - size * 1.5), paint);
				else if (Mas.get(MasPos) < StBoundary) c.drawText(context.getResources().getString(R.string.kak_ud), LeftMargin + (getWidth() - LeftMargin) / 10, TopMargin + (int) ((getHeight() - TopMargin) / 3 - size * 1.5), paint);
				else if (Mas.get(MasPos) < RodBoundary) c.drawText(context.getResources().getString(R.string.kak_rod), LeftMargin + (getWidth() - LeftMargin) / 10, TopMargin + (int) ((getHeight() - TopMargin) / 3 - size * 1.5), paint);
				else c.drawText(context.getResources().getString(R.string.kak_zn), LeftMargin + (getWidth() - LeftMargin) / 10, TopMargin + (int) ((getHeight() - TopMargin) / 3 - size * 1.5), paint);
			}

			paint.setColor(Color.argb(255, 1, 83, 130));

			// In portrait, when any line is longer than 18 characters, a rotate icon and a smaller
			// hint are drawn below the options; the icon is decoded once and kept.
			if (getWidth() - LeftMargin < getHeight() - TopMargin) {
				if (Str1.length() > 18 || Str2.length() > 18 || Str3.length() > 18 || Str4.length() > 18) {
					if (bitmapRot == null) {
						bitmapRot = BitmapFactory.decodeResource(res, R.drawable.rot);
						bitmapRot = Bitmap.createScaledBitmap(bitmapRot, (getHeight() - TopMargin) / 6, (getHeight() - TopMargin) / 6, true);
					}
					c.drawBitmap(bitmapRot, LeftMargin + (getHeight() - TopMargin) / 6, TopMargin + (int) ((getHeight() - TopMargin) / 3 + size * 4 * 1.5), null);
					paint.setTextSize((int) (size * testSizeRate / 1.5));
					c.drawText(context.getResources().getString(R.string.rotate), LeftMargin + (getWidth() - LeftMargin) / 10, TopMargin + (int) ((getHeight() - TopMargin) / 3 - size * 1.5 + size * 8 * 1.5), paint);
					paint.setTextSize((int) (size * testSizeRate));
				}
			}

			if (LocalLevel == 5 && Mas.get(MasPos) >= PolyBoundary){
				paint.setColor(Color.RED);
				c.drawText(Str1,LeftMargin+(getWidth()-LeftMargin)/10, TopMargin+(getHeight()-TopMargin)/3, paint);
				paint.setColor(Color.argb(255, 1, 83, 130));
			}
			else c.drawText(Str1, LeftMargin+(getWidth()-LeftMargin)/10, TopMargin+(getHeight()-TopMargin)/3, paint);
			c.drawText(Str2, LeftMargin+(getWidth()-LeftMargin)/10, TopMargin+(getHeight()-TopMargin)/3 +  (int)(size*1*1.5), paint);
			c.drawText(Str3, LeftMargin+(getWidth()-LeftMargin)/10, TopMargin+(getHeight()-TopMargin)/3 +  (int)(size*2*1.5), paint);
			c.drawText(Str4, LeftMargin+(getWidth()-LeftMargin)/10, TopMargin+(getHeight()-TopMargin)/3 +  (int)(size*3*1.5), paint);

			// The remaining-rounds counter is drawn one line higher in portrait; RoundNow rises on
			// the tap itself, so the counter drops while the marks are still shown.
			if (getWidth() - LeftMargin > getHeight() - TopMargin) c.drawText(Round - RoundNow + 1 + " ", LeftMargin + (getWidth() - LeftMargin)*4/5, TopMargin + (int) ((getHeight() - TopMargin) / 3 - size * 1.5), paint);
			else c.drawText(Round - RoundNow + 1 + " ", LeftMargin + (getWidth() - LeftMargin)*4/5, TopMargin + (int) ((getHeight() - TopMargin) / 3 - size * 2 * 1.5), paint);


			// The marks appear only on the draw that sees Wrong set; later redraws, such as
			// PreStart's, no longer show them. The icon's top is 0.9*size above the chosen line's
			// baseline: RightAns 1 gives one third of the height minus 0.9*size.
			if (Wrong != 0) {
				if (Wrong == 1) {
					// This runs on every draw that sees Wrong at 1, and it records the current
					// entry.
					ListRabNadOshLevel.add(LocalLevel);
					ListRabNadOsh.add(Mas.get(MasPos));
					c.drawBitmap(bitmap, LeftMargin + 1, TopMargin + (int) ((getHeight() - TopMargin) / 3 - size * 1.5 + RightAns*size*1.5 - size * 0.9), null);
				}
				if (Wrong == -1) {
					c.drawBitmap(bitmap2, LeftMargin + 1, TopMargin + (int) ((getHeight() - TopMargin) / 3 - size * 1.5 + WhoWrong*size*1.5 - size * 0.9), null);
					c.drawBitmap(bitmap, LeftMargin + 1, TopMargin + (int) ((getHeight() - TopMargin) / 3 - size * 1.5 + RightAns*size*1.5 - size * 0.9), null);
					WhoWrong = -3;
					// The word saved for the list is the task line for key-5 rows past the first
					// block, otherwise the correct text; when the correct text is the "both"
					// string, each displayed line other than "both" and "none" is saved instead.
					if (LocalLevel == 5 && Mas.get(MasPos) >= PolyBoundary){
						if (List.size() == 0 || !Str1.equals(List.get(List.size() - 1)))
							List.add(Str1);
					}
					else {
						if (!StrRight.equals(context.getResources().getString(R.string.both))){
							if (List.size() == 0 || !StrRight.equals(List.get(List.size() - 1)))
								List.add(StrRight);
						}
						else{
							if (!Str1.equals(context.getResources().getString(R.string.both)) && !Str1.equals(context.getResources().getString(R.string.none)))
								if (List.size() == 0 || !Str1.equals(List.get(List.size() - 1)))
									List.add(Str1);
							if (!Str2.equals(context.getResources().getString(R.string.both)) && !Str2.equals(context.getResources().getString(R.string.none)))
								if (List.size() == 0 || !Str2.equals(List.get(List.size() - 1)))
									List.add(Str2);
							if (!Str3.equals(context.getResources().getString(R.string.both)) && !Str3.equals(context.getResources().getString(R.string.none)))
								if (List.size() == 0 || !Str3.equals(List.get(List.size() - 1)))
									List.add(Str3);
							if (!Str4.equals(context.getResources().getString(R.string.both)) && !Str4.equals(context.getResources().getString(R.string.none)))
								if (List.size() == 0 || !Str4.equals(List.get(List.size() - 1)))
									List.add(Str4);
						}
					}
				}
			Wrong = 0;
			}
		} else{
			paint.setColor(Color.argb(255, 1, 83, 130));
			c.drawText(context.getResources().getString(R.string.rabnadosh1), LeftMargin, TopMargin+ (int) ((getHeight() - TopMargin) / 3  - size*1.5), paint);
			c.drawText(context.getResources().getString(R.string.rabnadosh2), LeftMargin+(getWidth()-LeftMargin)/10, TopMargin+(int) ((getHeight() - TopMargin) / 3  - size*1.5+size*1*1.5), paint);
			c.drawText(context.getResources().getString(R.string.rabnadosh3), LeftMargin+(getWidth()-LeftMargin)/10, TopMargin+(int) ((getHeight() - TopMargin)/ 3  - size*1.5+size*2*1.5), paint);
			c.drawText(context.getResources().getString(R.string.rabnadosh4), LeftMargin+(getWidth()-LeftMargin)/10, TopMargin+(int) ((getHeight() - TopMargin)/ 3  - size*1.5+size*3*1.5), paint);
		}

		// The eraser image covers the top-left corner, a quarter by an eighth of the usable width
		// in landscape and a half by a quarter in portrait, the same area onTouchEvent checks; a
		// NullPointerException here skips the image.
		if (MegaFinishFlag)
		try {
			bitmap = BitmapFactory.decodeResource(res, R.drawable.eraser);
			if (getWidth() - LeftMargin > getHeight() - TopMargin) bitmap = Bitmap.createScaledBitmap(bitmap, (getWidth() - LeftMargin) / 4, (getWidth() - LeftMargin)/8, true);
			else bitmap = Bitmap.createScaledBitmap(bitmap, (getWidth() - LeftMargin) / 2, (getWidth() - LeftMargin)/4, true);
			c.drawBitmap(bitmap, LeftMargin, TopMargin, null);
		}
		catch(NullPointerException e) {}
		// FinishFlag comes from Finish on the worker thread; clearing it shows the dialog once,
		// and the extra redraw draws the eraser now that MegaFinishFlag is set.
		if (FinishFlag) {
			alertbox.setTitle(R.string.gameover);
			String ResultText = context.getResources().getString(R.string.final1)+" "+Score+" "+context.getResources().getString(R.string.final2)+" "+Round;
			alertbox.setMessage(ResultText);
			alertbox.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				// выход по кнопке назад
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK)) {
						dialog.cancel();
						ToastPressBack();
					}
					return false;
				}
			});
			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					ToastPressBack();
				}
			});
			alertbox.show();
			FinishFlag = false;
			MegaFinishFlag = true;

			RabNadOsh.MegaFinal = true;
			if (FinishThread != null)
			{
				Thread dummy = FinishThread;
				FinishThread = null;
				dummy.interrupt();
			}
			postInvalidate();
		}
	}

	@Override
		public boolean onTouchEvent(MotionEvent e) {
			int action = e.getAction();
			int X = (int) e.getX();
			int Y = (int) e.getY();

			// Each option owns a band about 1.5*size tall, shifted up by 0.4*size. With size 50
			// and one third of the usable height at 300, the bands are (245,315], (320,395],
			// (395,470] and (470,545] below TopMargin; taps in the gap or left of one twelfth of
			// the width are ignored. A scoring branch calls ThreadStart or ThreadStartFinish,
			// which set Finish, so the later checks fail and one tap scores at most one line.
			if (action == MotionEvent.ACTION_DOWN) {
				// the first line is the task itself for polysemy entries past the first block, so it is not an answer
				if (!(LocalLevel == 5 && Mas.get(MasPos) >= PolyBoundary) && !MegaFinishFlag && X > LeftMargin + (getWidth() - LeftMargin) / 12 && Y <= TopMargin + (int) ((getHeight() - TopMargin) / 3 + (size * 0.7) - (size * 0.4)) && Y > TopMargin + (int) ((getHeight() - TopMargin) / 3 - (size * 0.7) - (size * 0.4)) && Finish == false) {
					WhoWrong = 1;
					if (StrRight.equals(Str1)) {
						Wrong = 1;
						WhoWrong = 1;
						postInvalidate();
						if (dif) Music.playPlus(context);
						Score++;
						RoundNow++;
						// With Round 20 the twentieth answer makes RoundNow 21 and starts the
						// finish instead of a new round.
						if (RoundNow > Round) ThreadStartFinish();
						else ThreadStart();
					} else {
						WhoWrong = 1;
						Wrong = -1;
						postInvalidate();
						if (dif) Music.playMinus(context);
						RoundNow++;
						if (RoundNow > Round) ThreadStartFinish();
						else ThreadStart();
					}
				}
				if (!MegaFinishFlag && X > LeftMargin + (getWidth() - LeftMargin) / 12 && Y <= TopMargin + (int) ((getHeight() - TopMargin) / 3 - (size * 0.7) + size * 2 * 1.5 - size * 0.4) && Y > TopMargin + (int) ((getHeight() - TopMargin) / 3 - (size * 0.7) + size * 1.5 - size * 0.4) && Finish == false) {
					WhoWrong = 2;
					if (StrRight.equals(Str2)) {
						WhoWrong = 2;
						Wrong = 1;
						postInvalidate();
						if (dif) Music.playPlus(context);
						Score++;
						RoundNow++;
						if (RoundNow > Round) ThreadStartFinish();
						else ThreadStart();
					} else {
						WhoWrong = 2;
						Wrong = -1;
						postInvalidate();
						if (dif) Music.playMinus(context);
						RoundNow++;
						if (RoundNow > Round) ThreadStartFinish();
						else ThreadStart();
					}
				}
				if (!MegaFinishFlag && X > LeftMargin + (getWidth() - LeftMargin) / 12 && Y <= TopMargin + (int) ((getHeight() - TopMargin) / 3 - size * 0.7 + size * 3 * 1.5 - size * 0.4) && Y > TopMargin + (int) ((getHeight() - TopMargin) / 3 - size * 0.7 + size * 2 * 1.5 - size * 0.4) && Finish == false) {
					WhoWrong = 3;
					if (StrRight.equals(Str3)) {
						WhoWrong = 3;
						Wrong = 1;
						postInvalidate();
						if (dif) Music.playPlus(context);
						Score++;
						RoundNow++;
						if (RoundNow > Round) ThreadStartFinish();
						else ThreadStart();
					} else {
						WhoWrong = 3;
						Wrong = -1;
						postInvalidate();
						if (dif) Music.playMinus(context);
						RoundNow++;
						if (RoundNow > Round) ThreadStartFinish();
						else ThreadStart();
					}
				}
				if (!MegaFinishFlag && X > LeftMargin + (getWidth() - LeftMargin) / 12 && Y <= TopMargin + (int) ((getHeight() - TopMargin) / 3 - (size * 0.7) + size * 4 * 1.5 - size * 0.4) && Y > TopMargin + (int) ((getHeight() - TopMargin) / 3 - (size * 0.7) + size * 3 * 1.5 - size * 0.4) && Finish == false) {
					WhoWrong = 4;
					if (StrRight.equals(Str4)) {
						WhoWrong = 4;
						Wrong = 1;
						postInvalidate();
						Score++;
						if (dif) Music.playPlus(context);
						RoundNow++;
						if (RoundNow > Round) ThreadStartFinish();
						else ThreadStart();
					} else {
						WhoWrong = 4;
						Wrong = -1;
						postInvalidate();
						if (dif) Music.playMinus(context);
						RoundNow++;
						if (RoundNow > Round) ThreadStartFinish();
						else ThreadStart();
					}
				}
				// After the game, a tap inside the eraser rectangle opens the mistakes list, but
				// only when it has words.
				if (MegaFinishFlag && List.size() > 0) {
					if ((getWidth() - LeftMargin > getHeight() - TopMargin && X <= LeftMargin + (getWidth() - LeftMargin) / 4 && Y <= TopMargin + (getWidth() - LeftMargin) / 8)
							|| (getWidth() - LeftMargin < getHeight() - TopMargin && X <= LeftMargin + (getWidth() - LeftMargin) / 2 && Y <= TopMargin + (getWidth() - LeftMargin) / 4)) {
						Okno();
						Toast.makeText(getContext(), context.getResources().getString(R.string.list_osh_click), Toast.LENGTH_LONG).show();
					}
				}
			}
		return true;
	}

	/**
	 * Runs on the worker thread: pauses for all rounds but the first, moves to the next entry and
	 * fills the four lines. Options are a rotation, not a full shuffle: a random start column is
	 * followed by the next columns, wrapping from 4 to 1.
	 */
	private void PreStart(){
		Finish = true;
		if (Start) {
			try {
				Thread.sleep(TimeSleep*1000);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		else Start = true;
		if (Round != 0) {
			MasPos++;
			LocalLevel = MasL.get(MasPos);
			if (LocalLevel == 5 && Mas.get(MasPos) >= PolyBoundary){
				int kakoi = (int) ((Math.random() * 3) + 2);
				StrRight = GetString(LocalLevel, Mas.get(MasPos), 2);
				Str1 = GetString(LocalLevel, Mas.get(MasPos), 1);
				Str2 = GetString(LocalLevel, Mas.get(MasPos), kakoi);
				if (kakoi == 2) RightAns = 2;
				kakoi++;
				if (kakoi == 5) kakoi = 2;
				Str3 = GetString(LocalLevel, Mas.get(MasPos), kakoi);
				if (kakoi == 2) RightAns = 3;
				kakoi++;
				if (kakoi == 5) kakoi = 2;
				Str4 = GetString(LocalLevel, Mas.get(MasPos), kakoi);
				if (kakoi == 2) RightAns = 4;
			}
			else {
				int kakoi = (int) ((Math.random() * 4) + 1);
				StrRight = GetString(LocalLevel, Mas.get(MasPos), 1);
				Str1 = GetString(LocalLevel, Mas.get(MasPos), kakoi);
				if (kakoi == 1) RightAns = 1;
				kakoi++;
				if (kakoi == 5) kakoi = 1;
				Str2 = GetString(LocalLevel, Mas.get(MasPos), kakoi);
				if (kakoi == 1) RightAns = 2;
				kakoi++;
				if (kakoi == 5) kakoi = 1;
				Str3 = GetString(LocalLevel, Mas.get(MasPos), kakoi);
				if (kakoi == 1) RightAns = 3;
				kakoi++;
				if (kakoi == 5) kakoi = 1;
				Str4 = GetString(LocalLevel, Mas.get(MasPos), kakoi);
				if (kakoi == 1) RightAns = 4;
			}
			postInvalidate();

			// When PlayThread is the thread running this code, the interrupt only sets its flag
			// just before it returns.
			if (PlayThread != null)
			{
				Thread dummy = PlayThread;
				PlayThread = null;
				dummy.interrupt();
			}
			// Taps are accepted only after all four lines and RightAns are set.
			Finish = false;

		}
		else{
			// With no rounds only the intro is drawn and Finish stays true, so taps never score.
			postInvalidate();
		}
	}

	/**
	 * Waits one second so the last marks stay visible, then sets FinishFlag for onDraw to show the
	 * result dialog.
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
	 * The same builder is reused on every call, so its listeners and items are replaced each time;
	 * ListOsh is a fresh copy of List that the click handler indexes.
	 */
	public void Okno(){
		OshibkiDialog.setTitle(context.getResources().getString(R.string.list_osh));
		OshibkiDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			//выход по кнопке назад
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK)) {
					dialog.cancel();
					ToastPressBack();
				}
				return false;
			}
		});
		ListOsh = new String[List.size()];
		for (int i = 0; i < List.size(); i++) {
			ListOsh[i] = List.get(i);
		}
		OshibkiDialog.setSingleChoiceItems(ListOsh, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
				Intent openlink;
				// When the link prefix resource is not empty, the chosen word goes between the two
				// link resource strings and the URI opens with ACTION_VIEW; otherwise ParsWord
				// starts with the word, and FLAG_ACTIVITY_NEW_TASK lets startActivity work even
				// when the context is not an Activity.
				if (!context.getResources().getString(R.string.yandex).equals("")) {
					Uri address = Uri.parse(context.getResources().getString(R.string.yandex) + ListOsh[i] + context.getResources().getString(R.string.yandex2));
					openlink = new Intent(Intent.ACTION_VIEW, address);
					context.startActivity(openlink);
				} else {
					Intent intent = new Intent(context, ParsWord.class);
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
	 * Maps a level key to the table Zapolnenie scanned under that key, so both must use the same
	 * keys; an unknown key gives an empty string.
	 */
	private String GetString(int level, int q, int kakoi){
		 return (level == -1) ? GetStr(PK.world, q, kakoi) : (level == 1) ? GetStr(WOWWHOC2, q, kakoi) : (level == 2) ? GetStr(WOWWHOS2, q, kakoi) : (level == 3) ? GetStr(WOWWHOP2, q, kakoi) : (level == 4) ? GetStr(PK.worldWin,q, kakoi) : (level == 5) ? GetStr(WOWWHOPoly,q, kakoi) : (level == 0) ? GetStr(WOWWHO,q, kakoi) : "";
	}

	/**
	 * kakoi is a one-based column number; an out-of-range row or column prints a message and
	 * returns an empty string.
	 */
	private String GetStr(String[][] table, int q, int kakoi){
		String s = null;
		try {
			s = table[q][kakoi-1];

			// stored words are XOR-encoded byte by byte
			byte encoded[] = s.getBytes();
			byte decoded[] = new byte[encoded.length];
			for(int i = 0; i <encoded.length; i++)
				decoded[i] = (byte) (encoded[i] ^ 0x12);
			s = new String(decoded);

		}
		catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("Exeption. Вышло за пределы массива");
			s = "";
		}
		return s;
	}

	/**
	 * Appends each row i of WOW whose preference key "LISTOSH" + k + " " + i exists and is true,
	 * so row 7 under key 2 is read from "LISTOSH2 7". MasInd is shared across calls, so the loop
	 * stops once 20 entries are collected in total, even partway through a table.
	 */
	private void Zapolnenie(int k){
		for (int i = 0; i <= WOW.length-1 && MasInd != 20; i++) {
			if (RabNadOsh.mSettings.contains("LISTOSH"+k+ " " +i)){
				boolean st = RabNadOsh.mSettings.getBoolean("LISTOSH"+k+ " " +i, false);
				if (st) {
					Mas.add(i);
					MasL.add(k);
					MasInd++;
				}
				if (MasInd == 20) break;
			}
		}
	}
}

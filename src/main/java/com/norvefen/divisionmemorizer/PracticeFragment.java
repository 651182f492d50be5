/*
 * Runs a division drill: problems are distinct ids drawn at random from a range, each shown as a
 * product and a divisor, and the quotient is typed on an on-screen keypad. A four-value
 * practiceState drives the flow: READY until the problem area is tapped, ASKING while digits are
 * typed, ANSWERING once a delayed check is posted, and CORRECTION while a wrong answer's quotient
 * shows in red before the next problem. Checks and correction hides run as Runnables on two
 * Handlers; onStop removes them and onStart re-posts whichever one practiceState says is pending.
 * Session state goes into the saved-instance Bundle and is read back in onCreate. Results,
 * feedback and timed results go out through the three listener interfaces the host activity
 * implements.
 */
package com.norvefen.divisionmemorizer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Random;

/**
 * A single instance listens for taps and long presses on every key, counter, the timer and the
 * problem area, and both handlers tell the views apart by reference comparison.
 */
public class PracticeFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Supplies the MIXED_PRACTICE session length, the speech-praise switch and the stored best
	 * times, and receives a correct or wrong tally for each answered factor pair.
	 */
	PreferenceStore practiceStats;

	/**
	 * Maps a problem id to its divisor and quotient in nextProblem.
	 */
	DivisionIndex divisionIndex;

	TextView firstFactorView;
	TextView productView;
	TextView divideSignView;
	TextView getReadyView;
	TextView answerView;
	TextView startView;
	TextView progressView;
	TextView correctCountView;
	TextView wrongCountView;
	TextView key0View;
	TextView key1View;
	TextView key2View;
	TextView key3View;
	TextView key4View;
	TextView key5View;
	TextView key6View;
	TextView key7View;
	TextView key8View;
	TextView key9View;
	ImageButton backKeyButton;

	/**
	 * Captured from answerView on a fresh start and saved across recreation, so that the red
	 * correction colour can be undone.
	 */
	int defaultTextColor;

	/**
	 * minCellId and maxCellId are the inclusive bounds of the id range that fillRandomProblems
	 * draws from, and problemCount is how many distinct ids it draws.
	 */
	int minCellId;
	int maxCellId;
	int problemCount;
	int practiceId;

	/**
	 * Digits typed for the current problem. appendDigit caps them at three, and nextProblem clears
	 * them.
	 */
	String userInput = "";
	int correctCount = 0;
	int wrongCount = 0;
	/**
	 * currentNumber is the 1-based position shown in the progress text, as in 3/12. It equals
	 * totalCount while the last problem is up, and onCorrectAnswer relies on that.
	 */
	int currentNumber = 0;
	int totalCount = 0;

	/**
	 * Problem ids in asking order. currentIndex points at the id on screen and is -1 before the
	 * first round, so nextProblem's increment lands on 0.
	 */
	ArrayList<Integer> problems = new ArrayList<>();
	/**
	 * Ids answered wrongly this session. They are passed to the results dialog and reused by
	 * restartWithWrongProblems.
	 */
	ArrayList<Integer> wrongProblems = new ArrayList<>();
	int currentIndex = -1;
	int firstFactor;
	int secondFactor;
	int product;
	/**
	 * Decimal text of secondFactor. Its length decides when postAnswerCheck posts a check.
	 */
	String correctAnswerText;

	/**
	 * Set when a check is posted and stays set after the check runs, until nextProblem, the back
	 * key or onStop clears it. While it is set, postAnswerCheck posts nothing.
	 */
	Runnable answerCheckTask;
	/**
	 * Set by showCorrection and removed by cancelCorrectionHide when the fragment stops.
	 */
	Runnable correctionTask;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * posted checks and hides run on that thread and can touch views.
	 */
	Handler answerHandler = new Handler();
	Handler correctionHandler = new Handler();

	/**
	 * Bound only in TIMED_PRACTICE by bindTimer. Every use sits behind the timed mode or behind
	 * timerRunning, which only startTimer sets.
	 */
	Chronometer timer;
	private int tableId = NONE;
	/**
	 * initialTime and finalTime are System.nanoTime readings at the start and end of a timed
	 * session, and their difference becomes elapsedTime.
	 */
	long initialTime;
	long finalTime;
	private long elapsedTime = 0L;
	/**
	 * Chronometer base taken from SystemClock.elapsedRealtime. It is saved so that resumeTimer can
	 * restore the displayed count after a stop.
	 */
	long baseTime;
	boolean timerRunning = false;

	//Practice modes: mixed tables, one table, and the timed game
	public static final int MIXED_PRACTICE = 1;
	public static final int TABLE_PRACTICE = 2;
	public static final int TIMED_PRACTICE = 3;

	//Specific indicator for a record time
	private int recordRank = 1;

	public static final int NONE = -1;
	private PracticeFinishListener practiceFinishListener;
	FeedbackListener feedbackListener;
	TimeListener timeListener;
	/**
	 * How long a wrong answer's correction stays up: 2000 ms in TIMED_PRACTICE and 3000 ms
	 * otherwise. It is saved with the session.
	 */
	private long correction_show_time;
	/**
	 * The 400 ms pause before a check runs leaves time for the back key, which cancels a pending
	 * check.
	 */
	private static final int ANSWER_CHECK_DELAY = 400;
	private static final int TIMED_CORRECTION_SHOW_TIME = 2000;
	private static final int CORRECTION_SHOW_TIME = 3000;

	/**
	 * The four practiceState values. The int is saved in the Bundle, and onActivityCreated and
	 * onStart rebuild views and pending tasks from it.
	 */
	private static final int READY_STATE = 0;
	private static final int ASKING_STATE = 1;
	private static final int ANSWERING_STATE = 2;
	private static final int CORRECTION_STATE = 3;

	/**
	 * Bundle keys shared by onSaveInstanceState and the restore branch of onCreate.
	 */
	private static final String CURRENT_UI_STATE = "currentState";
	private static final String ARRAY_MAX = "arrMax";
	private static final String ARRAY_MIN = "arrMin";
	private static final String ARRAY_SIZE = "arrSize";
	private static final String PROBLEMS_ARRAY = "problemsArray";
	private static final String WRONGS_ARRAY = "wrongsArray";
	private static final String CURRENT_ARRAY_ITEM = "currentArrItem";
	private static final String FACTOR_A = "a";
	private static final String FACTOR_B = "b";
	private static final String PRODUCT_C = "c";
	private static final String ANSWER_C = "cAnswer";
	private static final String USER_INPUT_C = "cUserInput";
	private static final String CORRECT_COUNT = "correct";
	private static final String WRONG_COUNT = "wrong";
	private static final String RUNNING_COUNT = "current";
	private static final String TOTAL_COUNT = "total";
	private static final String DEFAULT_TEXT_COLOR = "defaultTextColor";
	private static final String TIME_INITIAL = "initialTime";
	private static final String TIME_FINAL = "finalTime";
	private static final String TIME_BASE = "baseTime";
	private static final String IS_TIMER_RUNNING = "wasTimerRunning";
	private static final String TIME_SHOW_CORRECTION = "tShowCorrection";

	private int practiceState;
	LinearLayout problemArea;
	LinearLayout practiceBottomBlock;
	LinearLayout practiceDataStrip;

	//Picks a rating weight from a random roll and the number of problems in the session
	private int chooseRating()
	{
		int selectedRating = 0;
		// A roll of 15 to 100 (86 values) uses the first set of weights, 5 to 14 (ten values) the
		// second, and 1 to 4 (four values) the third, and within each set totalCount picks the
		// row. With 13 problems, a roll of 50 gives 12, a roll of 10 gives 10, and a roll of 3
		// gives 16.
		int randomPercent = randomPercent();
		if (randomPercent >= 15) {
			if (totalCount >= 24) {
				selectedRating = 20;
			}
			else if (totalCount >= 12) {
				selectedRating = 12;
			}
			else if (totalCount >= 8) {
				selectedRating = 8;
			}
			else if (totalCount >= 4) {
				selectedRating = 4;
			}
			else {
				selectedRating = 2;
			}
		}

		else if (randomPercent >= 5) {
			if (totalCount >= 24) {
				selectedRating = 18;
			}
			else if (totalCount >= 12) {
				selectedRating = 10;
			}
			else if (totalCount >= 8) {
				selectedRating = 7;
			}
			else if (totalCount >= 4) {
				selectedRating = 3;
			}
			else {
				selectedRating = 2;
			}
		}
		else {
			if (totalCount >= 24) {
				selectedRating = 16;
			}
			else if (totalCount >= 12) {
				selectedRating = 16;
			}
			else if (totalCount >= 8) {
				selectedRating = 6;
			}
			else if (totalCount >= 4) {
				selectedRating = 6;
			}
			else {
				selectedRating = 4;
			}
		}
		return selectedRating;
	}

	/**
	 * Nanoseconds between startTimer and stopTimer. The value only means something after stopTimer
	 * has set finalTime.
	 */
	private long elapsedTimeSinceStart() {
		return (finalTime - initialTime);
	}

	//1-100
	private int randomPercent() {
		Random r = new Random();
		return r.nextInt(100) + 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates the layout. The views are looked up later, in onActivityCreated, through
		// getView().
		return inflater.inflate(R.layout.frag_practice_area, container, false);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Each listener is set only when the host implements its interface. onCorrectAnswer,
		// onWrongAnswer and finishPractice call them without null checks, so a host that omits one
		// fails when that call is reached.
		if (context instanceof FeedbackListener)
			feedbackListener = (FeedbackListener) context;
		if (context instanceof TimeListener)
			timeListener = (TimeListener) context;
		if (context instanceof PracticeFinishListener)
			practiceFinishListener = (PracticeFinishListener) context;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows the get-ready and start prompts, hides the problem, and re-enables the problem area so
	 * that the next tap starts a round.
	 */
	private void  showReadyState()
	{
		showView(getReadyView);
		showView(startView);
		hideView(productView);
		hideView(divideSignView);
		hideView(firstFactorView);
		hideView(answerView);
		problemArea.setEnabled(true);
	}

	/**
	 * The long-click listener lets the timer show its hint toast like the counters do.
	 */
	private void bindTimer()
	{
		timer = (Chronometer) getView().findViewById(R.id.timer);
		timer.setOnLongClickListener(this);
		timer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		registerWithActivity();

		bindViews();

		// On a fresh start the answer's colour is read before anything can turn it red. On
		// recreation, onCreate has already restored defaultTextColor and the counts.
		if (savedInstanceState == null) {
			defaultTextColor = answerView.getCurrentTextColor();
			correctCountView.setText("0");
			wrongCountView.setText("0");
			progressView.setText("0/".concat(Integer.toString(totalCount)));
			setKeysEnabled(false);
		}

		// Rebuilds the problem display for a restored practiceState. A fresh start has
		// practiceState 0, so it lands in READY_STATE with the keys off.
		switch (practiceState) {
			case READY_STATE:
				setKeysEnabled(false);
				break;
			case ASKING_STATE:
				showAnsweringState();
				setKeysEnabled(true);
				break;
			case ANSWERING_STATE:
				showAnsweringState();
				break;
			// The answer turns red and the keys go off. onStart then calls scheduleCorrectionHide,
			// whose showCorrection rewrites the text with secondFactor and posts the hide.
			case CORRECTION_STATE:
				showAnsweringState();
				answerView.setText(Integer.toString(product));
				answerView.setTextColor(getResources().getColor(R.color.red));
				setKeysEnabled(false);
				break;
		}
		// Only timed sessions get the coloured strip, the restyled keys and a bound timer.
		// onStart, which follows, needs the timer when a running timer was restored.
		if (practiceId == TIMED_PRACTICE)
			bindPracticeStrip();
	}

	private void bindPracticeStrip()
	{
		practiceDataStrip = (LinearLayout) getView().findViewById(R.id.practice_data_strip);
		practiceDataStrip.setBackgroundResource(R.color.games_action_bar);	

		resetKeyBackgrounds();

		bindTimer();
	}

	/**
	 * Each getView() lookup needs the inflated view, so this runs from onActivityCreated rather
	 * than onCreate.
	 */
	private void bindViews()
	{
		problemArea = (LinearLayout) getView().findViewById(R.id.problem_area);
		problemArea.setOnClickListener(this);

		practiceBottomBlock = (LinearLayout) getView().findViewById(R.id.practice_bottom_block);
		getReadyView = (TextView) getView().findViewById(R.id.get_ready_view);
		startView = (TextView) getView().findViewById(R.id.start_view);
		productView = (TextView) getView().findViewById(R.id.a_view);
		divideSignView = (TextView) getView().findViewById(R.id.x_view);
		firstFactorView = (TextView) getView().findViewById(R.id.b_view);
		answerView = (TextView) getView().findViewById(R.id.answer_view);
		correctCountView = (TextView) getView().findViewById(R.id.num_correct);
		wrongCountView = (TextView) getView().findViewById(R.id.num_wrong);
		progressView = (TextView) getView().findViewById(R.id.count_over_total);

		// Long presses on the counters and the progress text show hint toasts through onLongClick.
		correctCountView.setOnLongClickListener(this);
		wrongCountView.setOnLongClickListener(this);
		progressView.setOnLongClickListener(this);

		key0View = (TextView) getView().findViewById(R.id.key_0);
		key1View = (TextView) getView().findViewById(R.id.key_1);
		key2View = (TextView) getView().findViewById(R.id.key_2);
		key3View = (TextView) getView().findViewById(R.id.key_3);
		key4View = (TextView) getView().findViewById(R.id.key_4);
		key5View = (TextView) getView().findViewById(R.id.key_5);
		key6View = (TextView) getView().findViewById(R.id.key_6);
		key7View = (TextView) getView().findViewById(R.id.key_7);
		key8View = (TextView) getView().findViewById(R.id.key_8);
		key9View = (TextView) getView().findViewById(R.id.key_9);
		backKeyButton = (ImageButton) getView().findViewById(R.id.key_back);

		key0View.setOnClickListener(this);
		key1View.setOnClickListener(this);
		key2View.setOnClickListener(this);
		key3View.setOnClickListener(this);
		key4View.setOnClickListener(this);
		key5View.setOnClickListener(this);
		key6View.setOnClickListener(this);
		key7View.setOnClickListener(this);
		key8View.setOnClickListener(this);
		key9View.setOnClickListener(this);
		backKeyButton.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		divisionIndex = new DivisionIndex();

		// Must exist before prepareProblems, which reads the question count from it for
		// MIXED_PRACTICE.
		practiceStats = new PreferenceStore(getActivity());

		// The arguments carry the range, mode and table for a new session. prepareProblems draws
		// the problems from these values, so it must follow these reads.
		if (savedInstanceState == null) {
			minCellId = getArguments().getInt("minCellId");
			maxCellId = getArguments().getInt("maxCellId");
			practiceId = getArguments().getInt("practiceID");
			tableId = getArguments().getInt("tableId");

			prepareProblems();

			if (practiceId == TIMED_PRACTICE)
				correction_show_time = TIMED_CORRECTION_SHOW_TIME;
			else
				correction_show_time = CORRECTION_SHOW_TIME;
		}
		else {
			// Every key read here is written in onSaveInstanceState. A key renamed on only one side reads back as 0
			// or null.
			practiceId = savedInstanceState.getInt("practiceID");
			practiceState = savedInstanceState.getInt(CURRENT_UI_STATE);
			tableId = savedInstanceState.getInt("tableId");

			// The restored lists replace the field initialisers, so the problem order and the
			// wrong list survive recreation.
			problems = savedInstanceState.getIntegerArrayList(PROBLEMS_ARRAY);
			wrongProblems = savedInstanceState.getIntegerArrayList(WRONGS_ARRAY);
			minCellId = savedInstanceState.getInt(ARRAY_MIN);
			maxCellId = savedInstanceState.getInt(ARRAY_MAX);
			problemCount = savedInstanceState.getInt(ARRAY_SIZE);
			currentIndex = savedInstanceState.getInt(CURRENT_ARRAY_ITEM);

			firstFactor = savedInstanceState.getInt(FACTOR_A);
			secondFactor = savedInstanceState.getInt(FACTOR_B);
			product = savedInstanceState.getInt(PRODUCT_C);
			correctAnswerText = savedInstanceState.getString(ANSWER_C);
			userInput = savedInstanceState.getString(USER_INPUT_C);

			correctCount = savedInstanceState.getInt(CORRECT_COUNT);
			wrongCount = savedInstanceState.getInt(WRONG_COUNT);
			currentNumber = savedInstanceState.getInt(RUNNING_COUNT);
			totalCount = savedInstanceState.getInt(TOTAL_COUNT);
			defaultTextColor = savedInstanceState.getInt(DEFAULT_TEXT_COLOR);
			// These longs fall back to the fields' current values, which are zero on a new
			// instance.
			initialTime = savedInstanceState.getLong(TIME_INITIAL, initialTime);
			finalTime = savedInstanceState.getLong(TIME_FINAL, finalTime);
			baseTime = savedInstanceState.getLong(TIME_BASE, baseTime);
			timerRunning = savedInstanceState.getBoolean(IS_TIMER_RUNNING);
			correction_show_time = savedInstanceState.getLong(TIME_SHOW_CORRECTION);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void prepareProblems()
	{
		// MIXED_PRACTICE takes its length from stored preferences, while the other modes use fixed
		// lengths of 13 and 12.
		if (practiceId == MIXED_PRACTICE)
			problemCount = practiceStats.getQuestions();
		else if (practiceId == TABLE_PRACTICE)
			problemCount = 13;
		else
			problemCount = 12;

		// totalCount starts equal to problemCount, and requeueWrongProblems also keeps the two
		// equal.
		totalCount = problemCount;

		// Draws from the inclusive range minCellId to maxCellId.
		fillRandomProblems(minCellId, maxCellId);
	}

	@Override
	public void onStart() {
		// Re-posts what onStop cancelled, chosen by practiceState.
		if(timerRunning)
			resumeTimer();

		//If needing to schedule a check, do this
		if (practiceState == ANSWERING_STATE)
			scheduleAnswerCheck();
		//If Correction's waiting to be hidden, do this
		else if (practiceState == CORRECTION_STATE)
			scheduleCorrectionHide();
		super.onStart();
	}

	@Override
	public void onStop() {
		//Remove the scheduled answer check
		cancelAnswerCheck();
		//and the scheduled correction hiding
		cancelCorrectionHide();

		// timer.stop halts only the display. timerRunning stays true so onStart resumes it, and
		// initialTime keeps measuring across the stop because nanoTime does not pause.
		if (timerRunning)
			timer.stop();
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outstate)

	{
		super.onSaveInstanceState(outstate);
		// The literal keys "practiceID" and "tableId" must match the reads in onCreate.
		outstate.putInt("practiceID", practiceId);
		outstate.putInt(CURRENT_UI_STATE, practiceState);

		outstate.putInt(ARRAY_MIN, minCellId);
		outstate.putInt(ARRAY_MAX, maxCellId);
		outstate.putInt(ARRAY_SIZE, problemCount);

		// The lists are saved whole, so a recreated session asks the same remaining problems in
		// the same order.
		outstate.putIntegerArrayList(PROBLEMS_ARRAY, problems);
		outstate.putIntegerArrayList(WRONGS_ARRAY, wrongProblems);
		outstate.putInt(CURRENT_ARRAY_ITEM, currentIndex);

		outstate.putInt(FACTOR_A, firstFactor);
		outstate.putInt(FACTOR_B, secondFactor);
		outstate.putInt(PRODUCT_C, product);
		outstate.putString(ANSWER_C, correctAnswerText);
		outstate.putString(USER_INPUT_C, userInput);

		outstate.putInt(CORRECT_COUNT, correctCount);
		outstate.putInt(WRONG_COUNT, wrongCount);
		outstate.putInt(RUNNING_COUNT, currentNumber);
		outstate.putInt(TOTAL_COUNT, totalCount);
		outstate.putInt(DEFAULT_TEXT_COLOR, defaultTextColor);
		outstate.putInt("tableId", tableId);
		outstate.putLong(TIME_INITIAL, initialTime);
		outstate.putLong(TIME_FINAL, finalTime);
		outstate.putLong(TIME_BASE, baseTime);
		outstate.putBoolean(IS_TIMER_RUNNING, timerRunning);
		outstate.putLong(TIME_SHOW_CORRECTION, correction_show_time);
	}

	/**
	 * Turns the ten digit keys and the back key on or off together.
	 */
	public void setKeysEnabled(boolean state)
	{
		key0View.setEnabled(state);
		key1View.setEnabled(state);
		key2View.setEnabled(state);
		key3View.setEnabled(state);
		key4View.setEnabled(state);
		key5View.setEnabled(state);
		key6View.setEnabled(state);
		key7View.setEnabled(state);
		key8View.setEnabled(state);
		key9View.setEnabled(state);
		backKeyButton.setEnabled(state);
	}

	@Override
	public void onClick(View view) {

		// A tap on the problem area arrives only in READY_STATE, because showAnsweringState
		// disables the area until resetCounters shows the ready prompts again.
		if(view == problemArea) {
			startNextRound();
			setKeysEnabled(true);
		}
		if (view == key0View) {
			// A leading zero is refused unless the product is zero. With product 21 and empty
			// input the 0 key does nothing, while with input "1" it appends to make "10".
			if ((product == 0) || ((product != 0) && (userInput.length() != 0)))
				appendDigit(0);
		}
		else if (view == key1View)
			appendDigit(1);
		else if (view == key2View)
			appendDigit(2);
		else if (view == key3View)
			appendDigit(3);
		else if (view == key4View)
			appendDigit(4);
		else if (view == key5View)
			appendDigit(5);
		else if (view == key6View)
			appendDigit(6);
		else if (view == key7View)
			appendDigit(7);
		else if (view == key8View)
			appendDigit(8);
		else if (view == key9View)
			appendDigit(9);
		else if (view == backKeyButton) {
			//Cancel a pending answer check, then remove the latest digit
			if (answerCheckTask != null)
			{
				// The pending check is cancelled and ASKING_STATE is set before the digit goes, so
				// onStart will not re-post a check for input that is about to shrink.
				answerHandler.removeCallbacks(answerCheckTask);
				answerCheckTask = null;
				practiceState = ASKING_STATE;
			}
			deleteLastDigit();
		}
	}

	@Override
	public boolean onLongClick(View view) {
		if(view==correctCountView)
			showToastAt(getString(R.string.toast_correct),correctCountView);

		else if(view==wrongCountView)
			showToastAt(getString(R.string.toast_incorrect),wrongCountView);

		else if(view==timer)
			showToastAt(getString(R.string.toast_timer),timer);

		else if(view==progressView)
			showToastAt(getString(R.string.toast_current_total),progressView);

		//for all other views, do nothing (overriding long-click events)
		return true;
	}

	/**
	 * Called at the end of every finishPractice, after any dialogs are shown.
	 */
	public interface PracticeFinishListener{
		public void onPracticeFinished();
	}

	/**
	 * showMessage receives a Toast length constant. onCorrectAnswer and onWrongAnswer fire for
	 * each answer, except the last correct answer of a session with no wrong answers.
	 */
	public interface FeedbackListener{
		public void showMessage(String message, int length);
		public void onCorrectAnswer();
		public void onWrongAnswer();
	}

	/**
	 * Receives a timed session's time rounded to milliseconds, and only when at most two answers
	 * were wrong.
	 */
	public interface TimeListener{
		public void onTimeRecorded(long time);
	}

	private void registerWithActivity()
	{
		//to connect this fragment with its parent, ActivityMain
		if (getActivity() instanceof ActivityMain)
			((ActivityMain)getActivity()).setPracticeFragment(this);

		//to connect this fragment with its parent, ActivityGames
		else if (getActivity() instanceof ActivityGames)
			((ActivityGames)getActivity()).setPracticeFragment(this);
	}

	// Start next round
	private void startNextRound()
	{
		// nextProblem runs before showAnsweringState so the operands are set before they become
		// visible. In timed mode the Chronometer base is set just before startTimer, so the
		// display and the nanoTime reading start together.
		nextProblem();
		showAnsweringState();

		if(practiceId == TIMED_PRACTICE)//if game's speed timer,
		{
			setTimerBase();

			//starts timer
			startTimer();
		}
	}

	private void showAnsweringState()
	{
		hideView(getReadyView);
		hideView(startView);
		showView(productView);
		showView(divideSignView);
		showView(firstFactorView);
		showView(answerView);
		problemArea.setEnabled(false);
	}

	//Rounds nanoseconds to the nearest millisecond
	private long roundToMillis(long nanos){
		// Whole milliseconds plus the next decimal digit decide the rounding. 1,560,000 ns gives 1
		// ms with digit 5, so the result is 2; 1,234,567 ns gives digit 2, so the result is 1.
		long millis=nanos/1000000;
		long tenthsDigit = (nanos/100000)-(millis*10);

		if(tenthsDigit>=5)
			return millis+1;
		else
			return millis;
	}

	/**
	 * Walks ranks 1 to 10 and stops at the first rank that is empty (-1) or holds a time greater
	 * than elapsedTime, storing that rank in recordRank. A tie does not count, and false means all
	 * ten ranks hold times at or below elapsedTime.
	 */
	private boolean isNewBestTime(){
		for(int rank=1;rank<=10;rank++) //For each rank in 10 ranks
		{
			//No record at this rank yet, then set recordRank
			if(practiceStats.getTime(tableId, rank)==-1L)
			{
				recordRank=rank;
				return true;
			}
			//Beat the record at this rank, then set recordRank
			if(elapsedTime < practiceStats.getTime(tableId, rank))
			{
				recordRank=rank;
				return true;
			}
		}

		return false;
	}

	/**
	 * Speech praise controls only the spoken message. The record dialog is shown whenever a rank
	 * was found, using the recordRank that isNewBestTime set.
	 */
	private void showRecordDialog() {
		if (isNewBestTime()) {
			if (recordRank == 1) {
				if (practiceStats.isSpeechPraiseOn())
					feedbackListener.showMessage(
						getString(R.string.dia_header_fastest_time), Toast.LENGTH_LONG);

			}
			else if (practiceStats.isSpeechPraiseOn())
				feedbackListener.showMessage(
					getString(R.string.dia_header_new_record), Toast.LENGTH_LONG);

			DialogNewRecord dialogNewRecord = new DialogNewRecord(
				tableId, recordRank, elapsedTime, correctCount, totalCount);

			dialogNewRecord.show(getChildFragmentManager(),
				"DialogEditTimerName");
		}
	}

	private void showRandomPraise() {
		Random r = new Random();
		// nextInt(21) gives 0 to 20, so the roll is 1 to 21 and every value maps to exactly one
		// praise string below.
		int randomPraiseSelected = r.nextInt(21) + 1;
		if (randomPraiseSelected == 1)
			feedbackListener.showMessage(
				getString(R.string.praise_1),
				Toast.LENGTH_LONG);

		else if (randomPraiseSelected == 2)
			feedbackListener.showMessage(
				getString(R.string.praise_2),
				Toast.LENGTH_LONG);

		else if (randomPraiseSelected == 3)
			feedbackListener.showMessage(
				getString(R.string.praise_3),
				Toast.LENGTH_LONG);

		else if (randomPraiseSelected == 4)
			feedbackListener.showMessage(
				getString(R.string.praise_4),
				Toast.LENGTH_LONG);

		else if (randomPraiseSelected == 5)
			feedbackListener.showMessage(
				getString(R.string.praise_5),
				Toast.LENGTH_LONG);

		else if (randomPraiseSelected == 6)
			feedbackListener.showMessage(
				getString(R.string.praise_6),
				Toast.LENGTH_LONG);

		else if (randomPraiseSelected == 7)
			feedbackListener.showMessage(
				getString(R.string.praise_7),
				Toast.LENGTH_LONG);

		else if (randomPraiseSelected == 8)
			feedbackListener.showMessage(
				getString(R.string.praise_8),
				Toast.LENGTH_LONG);

		else if (randomPraiseSelected == 9)
			feedbackListener.showMessage(
				getString(R.string.praise_9),
				Toast.LENGTH_LONG);

		else if (randomPraiseSelected == 10)
			feedbackListener.showMessage(
				getString(R.string.praise_10),
				Toast.LENGTH_LONG);

		else if (randomPraiseSelected == 11)
			feedbackListener.showMessage(
				getString(R.string.praise_11),
				Toast.LENGTH_LONG);

		else if (randomPraiseSelected == 12)
			feedbackListener.showMessage(
				getString(R.string.praise_12),
				Toast.LENGTH_LONG);

		else if (randomPraiseSelected == 13)
			feedbackListener.showMessage(
				getString(R.string.praise_13),
				Toast.LENGTH_LONG);

		else if (randomPraiseSelected == 14)
			feedbackListener.showMessage(
				getString(R.string.praise_14),
				Toast.LENGTH_LONG);

		else if (randomPraiseSelected == 15)
			feedbackListener.showMessage(
				getString(R.string.praise_15),
				Toast.LENGTH_LONG);

		else if (randomPraiseSelected == 16)
			feedbackListener.showMessage(
				getString(R.string.praise_16),
				Toast.LENGTH_LONG);

		else if (randomPraiseSelected == 17)
			feedbackListener.showMessage(
				getString(R.string.praise_17),
				Toast.LENGTH_LONG);

		else if (randomPraiseSelected == 18)
			feedbackListener.showMessage(
				getString(R.string.praise_18),
				Toast.LENGTH_LONG);

		else if (randomPraiseSelected == 19)
			feedbackListener.showMessage(
				getString(R.string.praise_19),
				Toast.LENGTH_LONG);

		else if (randomPraiseSelected == 20)
			feedbackListener.showMessage(
				getString(R.string.praise_20),
				Toast.LENGTH_LONG);

		else if (randomPraiseSelected == 21)
			feedbackListener.showMessage(
				getString(R.string.praise_21),
				Toast.LENGTH_LONG);
	}

	/**
	 * Sets timerRunning, which onStop and onStart read to stop and resume the Chronometer.
	 */
	private void startTimer(){
		initialTime = System.nanoTime();
		timer.start();
		timerRunning = true;
	}

	/**
	 * finalTime is read here, before finishPractice computes elapsedTime. The display is reset to
	 * 00:00 and timerRunning cleared, so onStart will not resume the timer.
	 */
	private void stopTimer(){
		finalTime = System.nanoTime();
		timer.stop();

		timer.setText("00:00");
		timerRunning = false;
	}

	/**
	 * For a zero quotient any input posts the check; otherwise only input as long as
	 * correctAnswerText does. The Runnables read userInput when they run, not when they are
	 * posted. With answer 3, typing "3" and then "4" within 400 ms gets "34" checked.
	 */
	private void postAnswerCheck(long delay, long correction_show_time)
	{
		//Just some check to see, not to set multiple answer check tasks
		// at the same time
		if (answerCheckTask == null)
		{
			//Just some check to see if the answer is available
			if (correctAnswerText != null)
			{
				//When the answer is zero, check right away
				if (secondFactor == 0)
				{
					//Create Runnable to start the task
					answerCheckTask = new Runnable() {
						@Override
						public void run() {
							//Any run of up to three zeros is correct
							if (userInput.equals("0") || userInput.equals("00") || userInput.equals("000")) {
								onCorrectAnswer();
								// A currentIndex below problemCount-1 means ids remain. With 12
								// problems, index 10 moves on to 11 and index 11 finishes the
								// session.
								if (currentIndex < (problemCount - 1))
									nextProblem();
								else
									finishPractice();
							} else {
								onWrongAnswer();
								recordWrongProblem();
								showCorrection(correction_show_time);
							}
						}
					};
					// Set before posting, so a stop during the delay leaves ANSWERING_STATE for
					// onStart to re-post.
					practiceState = ANSWERING_STATE;
					answerHandler.postDelayed(answerCheckTask, delay);
				} //Else (the answer is not zero)
				else
				{
					//When current length reaches answer's length, it's ready to check
					if (correctAnswerText.length() == userInput.length())
					{
						answerCheckTask = new Runnable() {
							@Override
							public void run() {
								if (correctAnswerText.equals(userInput)) //Go to next problem
								{
									//Increment and refresh
									onCorrectAnswer();
									if (currentIndex < (problemCount - 1))
										nextProblem();
									else
										finishPractice();
								}
								else {
									onWrongAnswer();
									recordWrongProblem();
									showCorrection(correction_show_time);
								}
							}
						};
						// ANSWERING_STATE marks a pending check, which onStart posts again after a
						// pause.
						practiceState=ANSWERING_STATE;
						answerHandler.postDelayed(answerCheckTask, delay);
					}
				}
			}
		}
	}

	/**
	 * The tally and the counter update run for every correct answer. Only the praise and the
	 * listener call are skipped on a flawless session's last problem, where currentNumber equals
	 * totalCount.
	 */
	private void onCorrectAnswer()
	{
		if (currentNumber != totalCount) //Not the last problem of the session
		{
			if (practiceStats.isSpeechPraiseOn())
				showRandomPraise();
			feedbackListener.onCorrectAnswer();
		}
		else //Last problem of the session
		{
			//Only give praise and feedback if there were wrong answers
			if (wrongCount != 0)
			{
				if (practiceStats.isSpeechPraiseOn())
					showRandomPraise();
				feedbackListener.onCorrectAnswer();
			}
		}
		practiceStats.incrementCorrect(firstFactor, secondFactor);
		correctCount++;
		updateCorrectView();
	}

	private void onWrongAnswer()
	{
		practiceStats.incrementWrong(firstFactor, secondFactor);
		wrongCount++;
		updateWrongView();
		feedbackListener.onWrongAnswer();
	}

	private void recordWrongProblem()
	{
		// Stores the id at currentIndex, which nextProblem has not yet advanced.
		wrongProblems.add(problems.get(currentIndex));
	}

	private void updateCorrectView()
	{
		correctCountView.setText(Integer.toString(correctCount));
	}

	private void updateWrongView()
	{
		wrongCountView.setText(Integer.toString(wrongCount));
	}

	private void updateProgressView()
	{
		progressView.setText(Integer.toString(currentNumber).concat("/").concat(Integer.toString(totalCount)));
	}

	/**
	 * Appends until problemCount ids not already in problems have been added. The range must
	 * therefore hold at least that many values outside the current list, or the loop never ends.
	 * With problemCount at zero, one id is still added before the count is checked.
	 */
	private void fillRandomProblems(int minimum, int maximum)
	{
		Random r = new Random();
		int addedCount = 0;
		int selected;

		while (true)
		{
			// nextInt(max - min + 1) + min is uniform over the inclusive range. With min 0 and max
			// 99 it draws from 100 ids.
			selected = r.nextInt((maximum - minimum) + 1) + minimum;

			//Only add problems that aren't in the list yet
			if (!containsProblem(selected))
			{
				problems.add(selected);
				addedCount++;
				if (addedCount >= problemCount)
					return;
			}
		}
	}

	private void nextProblem()
	{
		practiceState = ASKING_STATE;

		if (answerCheckTask != null)
		{
			answerHandler.removeCallbacks(answerCheckTask);
			answerCheckTask = null;
		}

		// An id must exist at the new index. Callers compare currentIndex with problemCount-1
		// before calling.
		currentIndex++;
		currentNumber++;
		updateProgressView();

		// The screen shows product and firstFactor, and the expected answer is secondFactor.
		// With factors 7 and 3 it shows 21 and 7 and accepts 3.
		firstFactor = divisionIndex.groupOf(problems.get(currentIndex));
		secondFactor = divisionIndex.offsetInGroup(problems.get(currentIndex));
		product = firstFactor * secondFactor;
		correctAnswerText = Integer.toString(secondFactor);


		productView.setText(Integer.toString(product));
		firstFactorView.setText(Integer.toString(firstFactor));

		userInput = "";
		answerView.setText(userInput);
	}

	private boolean containsProblem(int problem)
	{
		int i = 0;
		boolean contains = false;
		do {
			// The size check keeps the first pass from indexing an empty list. The == compares an
			// int with an unboxed Integer, so it is a value comparison.
			if(problems.size()!=0) {
				if(problem == problems.get(i))
					contains=true;
			}
			i++;
		}while((contains==false)&&(i<problems.size()));


		return contains;
	}

	/**
	 * Leaves practiceState unchanged, so after onStop an ANSWERING_STATE still tells onStart to
	 * post the check again.
	 */
	private void cancelAnswerCheck()
	{
		if (answerCheckTask != null){
			answerHandler.removeCallbacks(answerCheckTask);
			answerCheckTask = null;
		}
	}

	private void hideView(View v) {
		v.setVisibility(View.GONE);
	}

	private void showView(View v) {
		v.setVisibility(View.VISIBLE);
	}

	private void setKeyBackground(View view)
	{
		view.setBackgroundResource(R.drawable.slctr_games_table_menu);
	}

	/**
	 * Called only from bindPracticeStrip, giving every key the same selector drawable in timed
	 * sessions.
	 */
	private void resetKeyBackgrounds()
	{
		setKeyBackground(key0View);
		setKeyBackground(key1View);
		setKeyBackground(key2View);
		setKeyBackground(key3View);
		setKeyBackground(key4View);
		setKeyBackground(key5View);
		setKeyBackground(key6View);
		setKeyBackground(key7View);
		setKeyBackground(key8View);
		setKeyBackground(key9View);
		setKeyBackground(backKeyButton);
	}

	private void finishPractice() {
		practiceStats.setShowEventCounter(true,chooseRating());
		// ASKING_STATE means a later onStart posts nothing for the finished session.
		practiceState = ASKING_STATE;
		if (practiceId != TIMED_PRACTICE) {
			DialogResults dialogResults = new DialogResults(
				correctCount, wrongCount, wrongProblems);
			dialogResults.show(getChildFragmentManager(),
				"DialogResults");
		}
		else {
			stopTimer();
			// Must follow stopTimer, which sets finalTime.
			elapsedTime = elapsedTimeSinceStart();
			DialogResults dialogResults = new DialogResults(
				practiceId, (roundToMillis(elapsedTime)) / 1000d, correctCount, wrongCount);
			dialogResults.show(getChildFragmentManager(),
				"DialogResults2");
			if (wrongCount <= 2) {
			/*
			 * If user has 2 or less wrong attempts,
			 * then pass the time on to the listener
			 */
				timeListener.onTimeRecorded(roundToMillis(elapsedTime));

				// Then, show the new record in a dialog
				showRecordDialog();
			} else {
				// Tell the user that the time will not be submitted
				Toast.makeText(getContext(), getString(
					R.string.toast_time_not_submitted), Toast.LENGTH_LONG).show();
			}
		}
		practiceFinishListener.onPracticeFinished();
	}

	private void deleteLastDigit()
	{
		// Deleting down to a shorter non-empty input re-posts a check. The check fires only if the
		// new length equals the answer's, or the answer is zero. Deleting the only digit never
		// posts.
		if (userInput.length() >= 2)
		{
			userInput = userInput.substring(0, userInput.length() - 1);
			answerView.setText(userInput);
			postAnswerCheck(ANSWER_CHECK_DELAY, correction_show_time);
		}
		else if (userInput.length() == 1)
		{
			userInput = "";
			answerView.setText(userInput);
		}
	}

	private void appendDigit(int digit)
	{
		//Refuse input if user appends more than 3 digits
		if (userInput.length() <= 2)
		{
			// Lengths 0 to 2 accept a digit, so input tops out at three characters, and each
			// accepted digit may post a check.
			userInput = userInput.concat(Integer.toString(digit));
			answerView.setText(userInput);
			postAnswerCheck(ANSWER_CHECK_DELAY, correction_show_time);
		}
	}
	private void cancelCorrectionHide()
	{
		if (correctionTask != null){
			correctionHandler.removeCallbacks(correctionTask);
			correctionTask = null;
		}
	}

	private void showToastAt(String s, View view)
	{
		View viewToUse;
		//The counters sit one level deeper than the other views
		if (view == correctCountView || view == wrongCountView)
			viewToUse = (View) view.getParent().getParent();
		else
			viewToUse = (View) view.getParent();
		View rootView = view.getRootView();
		//Then set up the new toast
		Toast toast = Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT);
		// x is view.getLeft() plus the gap between the root width and the container width. A view
		// at left 100, a root of 1080 and a container of 540 give 640 from the left. y lifts the
		// toast by the bottom block's height.
		toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, view.getLeft() + (rootView.getWidth() -
				viewToUse.getWidth()),
			practiceBottomBlock.getHeight());
		toast.show();
	}

	/**
	 * Returns to READY_STATE with the counters zeroed and wrongProblems emptied. The problems list
	 * is left as it is, so resetSession replays the same problems in the same order.
	 */
	private void resetCounters(){

		practiceState = READY_STATE;
		showReadyState();

		currentIndex = -1;
		correctCount = 0;
		wrongCount = 0;
		currentNumber = 0;

		correctCountView.setText("0");
		wrongCountView.setText("0");
		progressView.setText("0/"+Integer.toString(totalCount));

		wrongProblems.clear();
		setKeysEnabled(false);
	}

	public void resetSession(){
		resetCounters();
	}

	public void restartWithNewProblems(){
		// problems is cleared first because fillRandomProblems appends and skips ids that are
		// already present.
		problems.clear();
		prepareProblems();
		resetCounters();
	}

	public void restartWithWrongProblems(){
		problems.clear();
		// Must run before resetCounters, which empties wrongProblems.
		requeueWrongProblems();
		resetCounters();
	}

	private void requeueWrongProblems() {
		int i = 0;
		while(wrongProblems.size()-1>=i){
			problems.add(wrongProblems.get(i));
			i++;
		}
		// Keeps problemCount and totalCount equal to the number of requeued ids.
		problemCount=problems.size();
		totalCount=problemCount;
	}

	//Calls for showCorrection() with proper parameters
	private void scheduleCorrectionHide()
	{
		// Re-enters showCorrection with a 2000 ms delay, showing the quotient in red again before
		// the hide.
		showCorrection(2000);
	}

	//Calls for postAnswerCheck() with proper parameters
	private void scheduleAnswerCheck()
	{
		postAnswerCheck(ANSWER_CHECK_DELAY, correction_show_time);
	}

	private void resumeTimer()
	{
		// Restoring the saved base makes the display continue from the round's start, so it
		// includes the time spent stopped.
		timer.setBase(baseTime);
		timer.start();
	}

	private void setTimerBase()
	{
		baseTime = SystemClock.elapsedRealtime();
		timer.setBase(baseTime);
	}

	/**
	 * The keys stay off while the quotient is shown. The Runnable re-enables them, restores
	 * defaultTextColor, and then either moves on or finishes using the same index test as the
	 * answer check.
	 */
	private void showCorrection(long fadeOutDelay)
	{
		practiceState = CORRECTION_STATE;

		//Set to correct answer
		answerView.setText(Integer.toString(secondFactor));
		//Set to red text as warning and emphasis
		answerView.setTextColor(getResources().getColor(R.color.red));
		setKeysEnabled(false);
		correctionTask = new Runnable() {
			@Override
			public void run() {
				setKeysEnabled(true);

				//This sets the answer view color back to its default
				answerView.setTextColor(defaultTextColor);
				//If there's nothing left to practice, show results
				if(currentIndex < (problemCount-1))
					nextProblem();
				else finishPractice();
			}
		};
		correctionHandler.postDelayed(correctionTask, fadeOutDelay);
	}

}

/*
 * Lets the user create or edit one plan and save it; `planBean` is the single piece of state that
 * every listener changes. Each handler writes to `planBean` and then calls `setParams`, which
 * rebuilds every widget's state from the bean, so the screen always mirrors the bean rather than
 * the other way round. `restart` loads a stored plan by the id in the intent extra
 * `OPEN_PLAN_ID_KEY`, and `setParams` builds a default bean when there is none. Saving needs a
 * plan type above 0; it then persists through `PlanData`, rebuilds today's alarms through
 * `PlanController`, and closes the screen.
 */
package com.bribevex.app.nwyy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.bean.BookBean;
import com.bribevex.app.nwyy.bean.PlanBean;
import com.bribevex.app.nwyy.controller.PlanController;
import com.bribevex.app.nwyy.data.BookData;
import com.bribevex.app.nwyy.data.PlanData;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

import java.util.List;

public class SetPlanActivity extends MyActivity {

	/**
	 * Intent extra holding a long plan id; a missing or non-positive value means no stored plan is
	 * loaded.
	 */
	public static final String OPEN_PLAN_ID_KEY = "OpenPlanId";

	private Button buttonSave;
	private Button buttonCancel = null;
	private TextView textViewPlanName = null;
	private Button buttonPlanName = null;
	private RadioButton radioButton1, radioButton2, radioButton3, radioButton4,
			radioButton5 = null;
	private RadioButton radioButtonD1, radioButtonD2, radioButtonD3,
			radioButtonD4, radioButtonD5, radioButtonD6, radioButtonD7 = null;
	private Button buttonZR, buttonZ1, buttonZ2, buttonZ3, buttonZ4, buttonZ5,
			buttonZ6 = null;
	private CheckBox checkBoxWeek = null;
	private CheckBox checkBoxWarn = null;
	private SeekBar seekBarPriority = null;
	private RadioButton radioButtonType1, radioButtonType2, radioButtonType3,
			radioButtonType4, radioButtonType5 = null;
	private RadioGroup radioGroupType = null;

	/**
	 * Time and duration radios are handled with click listeners instead of a RadioGroup, so each
	 * listener unchecks its whole group by hand before checking the clicked button.
	 */
	private TimeRadioButtonCheckedListener trbcListener = new TimeRadioButtonCheckedListener();
	private DurationRadioButtonCheckedListener drbcListener = new DurationRadioButtonCheckedListener();

	/**
	 * The plan being edited; it is null only until the first `setParams` call at the end of
	 * `onCreate`, and every handler assumes it is non-null after that.
	 */
	private PlanBean planBean = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setplan);

		// Must follow `setContentView`, because `findViewById` needs the inflated layout, and must
		// precede the listener setup below, which dereferences these fields.
		init();

		buttonPlanName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The positive button stores whatever text was typed, including an empty string;
				// only a null name makes `setParams` show the default label, so an empty name
				// shows as blank.
				final EditText editText = new EditText(SetPlanActivity.this);
				new AlertDialog.Builder(SetPlanActivity.this)
						.setTitle("任务名称").setView(editText)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								planBean.setPlanName(editText.getText()
										.toString());
								setParams();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								setParams();
							}
						}).show();
			}
		});

		// All five time-window radios share one listener that decides what to store by comparing
		// the clicked view with each field.
		radioButton1.setOnClickListener(trbcListener);
		radioButton2.setOnClickListener(trbcListener);
		radioButton3.setOnClickListener(trbcListener);
		radioButton4.setOnClickListener(trbcListener);
		radioButton5.setOnClickListener(trbcListener);
		radioButtonD1.setOnClickListener(drbcListener);
		radioButtonD2.setOnClickListener(drbcListener);
		radioButtonD3.setOnClickListener(drbcListener);
		radioButtonD4.setOnClickListener(drbcListener);
		radioButtonD5.setOnClickListener(drbcListener);
		radioButtonD6.setOnClickListener(drbcListener);
		radioButtonD7.setOnClickListener(drbcListener);

		buttonZR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the day flag: 1 becomes 0, and any other value, 0 included, becomes 1;
				// `setParams` then paints the button blue for 1 and light grey otherwise.
				planBean.setSunday(planBean.getSunday() == 1 ? 0 : 1);
				setParams();
			}
		});
		buttonZ1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				planBean.setMonday(planBean.getMonday() == 1 ? 0 : 1);
				setParams();
			}
		});
		buttonZ2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				planBean.setTuesday(planBean.getTuesday() == 1 ? 0 : 1);
				setParams();
			}
		});
		buttonZ3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				planBean.setWednesday(planBean.getWednesday() == 1 ? 0 : 1);
				setParams();
			}
		});
		buttonZ4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				planBean.setThursday(planBean.getThursday() == 1 ? 0 : 1);
				setParams();
			}
		});
		buttonZ5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				planBean.setFriday(planBean.getFriday() == 1 ? 0 : 1);
				setParams();
			}
		});
		buttonZ6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				planBean.setSaturday(planBean.getSaturday() == 1 ? 0 : 1);
				setParams();
			}
		});

		// Checking stores the fixed end date 20501231, which `setParams` compares against to
		// re-check this box; unchecking resets the end date to seven days from now. `setParams`
		// sets the box to the state it already has, and CompoundButton only notifies on a real
		// change, so this listener does not fire again.
		checkBoxWeek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					planBean.setEndDate(20501231);
				} else {
					planBean.setEndDate(Util.getDateInt(Util.getTimeOffsetDay(7)));
				}
				setParams();
			}
		});

		// The time-window listener also writes this flag: preset windows clear it and a custom
		// start time sets it, so the box can change without the user touching it.
		checkBoxWarn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					planBean.setPlanWarn(1);
				} else {
					planBean.setPlanWarn(0);
				}
				setParams();
			}
		});

		// Priority is stored only when the drag ends, so intermediate progress values never reach
		// the bean.
		seekBarPriority
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						planBean.setPriority(seekBar.getProgress());
						setParams();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});

		// The fifth type radio maps to type 99, the free-text task, rather than 5; types 1 to 4
		// choose a book.
		radioButtonType1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectTypeDialog(1);
			}
		});
		radioButtonType2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectTypeDialog(2);
			}
		});
		radioButtonType3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectTypeDialog(3);
			}
		});
		radioButtonType4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectTypeDialog(4);
			}
		});
		radioButtonType5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectTypeDialog(99);
			}
		});

		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A plan type is set only through `selectTypeDialog`, so saving is refused until
				// one of the type dialogs has been confirmed.
				if (planBean != null) {
					if (planBean.getPlanType() > 0) {
						PlanData planData = new PlanData(SetPlanActivity.this);
						boolean ok = planData.save(planBean);
						if (ok) {
							sendMessage("保存成功!");
							// 更新闹钟
							new PlanController(SetPlanActivity.this)
									.addTodayPlanToAlarm();
							finish();
						} else {
							sendMessage("保存失败了!");
						}
					} else {
						sendMessage("您还没选择<任务类型>,无法保存!");
					}
				}
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Runs last because it ends in `setParams`, which needs every view found and every
		// listener already registered.
		restart(this.getIntent());

	}

	/**
	 * Called when an existing instance receives a new intent; if that intent carries no positive
	 * id, the bean currently being edited is kept.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		restart(intent);
	}

	private void restart(Intent intent) {
		if (intent != null) {
			// 0 is the default when the extra is absent, so a new plan falls through to
			// `setParams`, which creates a default bean; if `findById` yields null, the same
			// default path runs.
			long planId = intent.getLongExtra(OPEN_PLAN_ID_KEY, 0);
			if (planId > 0) {
				PlanData planData = new PlanData(SetPlanActivity.this);
				planBean = planData.findById(planId);
			}
		}
		setParams();
	}

	private void init() {
		buttonSave = (Button) findViewById(R.id.buttonSave);
		buttonCancel = (Button) findViewById(R.id.buttonCancel);
		textViewPlanName = (TextView) findViewById(R.id.textViewPlanName);
		buttonPlanName = (Button) findViewById(R.id.buttonPlanName);

		radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
		radioButton3 = (RadioButton) findViewById(R.id.radioButton3);
		radioButton4 = (RadioButton) findViewById(R.id.radioButton4);
		radioButton5 = (RadioButton) findViewById(R.id.radioButton5);

		radioButtonD1 = (RadioButton) findViewById(R.id.radioButtonD1);
		radioButtonD2 = (RadioButton) findViewById(R.id.radioButtonD2);
		radioButtonD3 = (RadioButton) findViewById(R.id.radioButtonD3);
		radioButtonD4 = (RadioButton) findViewById(R.id.radioButtonD4);
		radioButtonD5 = (RadioButton) findViewById(R.id.radioButtonD5);
		radioButtonD6 = (RadioButton) findViewById(R.id.radioButtonD6);
		radioButtonD7 = (RadioButton) findViewById(R.id.radioButtonD7);

		buttonZR = (Button) findViewById(R.id.buttonZR);
		buttonZ1 = (Button) findViewById(R.id.buttonZ1);
		buttonZ2 = (Button) findViewById(R.id.buttonZ2);
		buttonZ3 = (Button) findViewById(R.id.buttonZ3);
		buttonZ4 = (Button) findViewById(R.id.buttonZ4);
		buttonZ5 = (Button) findViewById(R.id.buttonZ5);
		buttonZ6 = (Button) findViewById(R.id.buttonZ6);

		checkBoxWeek = (CheckBox) findViewById(R.id.checkBoxWeek);
		checkBoxWarn = (CheckBox) findViewById(R.id.checkBoxWarn);
		seekBarPriority = (SeekBar) findViewById(R.id.seekBarPriority);

		radioGroupType = (RadioGroup) findViewById(R.id.radioGroupType);
		radioButtonType1 = (RadioButton) findViewById(R.id.radioButtonType1);
		radioButtonType2 = (RadioButton) findViewById(R.id.radioButtonType2);
		radioButtonType3 = (RadioButton) findViewById(R.id.radioButtonType3);
		radioButtonType4 = (RadioButton) findViewById(R.id.radioButtonType4);
		// The fourth type radio is hidden, so type 4 can show as checked only for a bean that
		// already has that type.
		radioButtonType4.setVisibility(View.GONE);
		radioButtonType5 = (RadioButton) findViewById(R.id.radioButtonType5);
	}

	/**
	 * Rebuilds the whole form from `planBean`. It is called after every edit, and because it
	 * resets each group before checking one button, calling it twice changes nothing.
	 */
	private void setParams() {
		if (planBean == null) {
			// Default bean: the whole-day window 0 to 2400, an end date seven days ahead, a
			// creation time in seconds, status 1, and a preset book id and comment.
			planBean = new PlanBean();
			planBean.setPlanName(null);
			planBean.setUserPlan(1);
			planBean.setStartDate(Util.getDateInt(System.currentTimeMillis()));
			planBean.setEndDate(Util.getDateInt(Util.getTimeOffsetDay(7)));
			planBean.setStartTime(0);
			planBean.setEndTime(2400);
			planBean.setCreateTime(System.currentTimeMillis() / 1000);
			planBean.setStatus(1);
			planBean.setBookId(34242);
			planBean.setComment("Peppa_Pig_s1_01~07_En");
		}
		if (planBean != null) {
			if (planBean.getPlanName() != null) {
				textViewPlanName.setText(planBean.getPlanName());
			} else {
				textViewPlanName.setText("新的任务");
			}
			radioButton1.setChecked(false);
			radioButton2.setChecked(false);
			radioButton3.setChecked(false);
			radioButton4.setChecked(false);
			radioButton5.setChecked(false);
			// Times are stored as hour*100+minute. A pair matching one of the four presets checks
			// that preset; for example 1800/2400 checks the fourth.
			if (planBean.getStartTime() == 0 && planBean.getEndTime() == 2400) {
				radioButton1.setChecked(true);
			} else {
				if (planBean.getStartTime() == 600
						&& planBean.getEndTime() == 1200) {
					radioButton2.setChecked(true);
				} else {
					if (planBean.getStartTime() == 1200
							&& planBean.getEndTime() == 1800) {
						radioButton3.setChecked(true);
					} else {
						if (planBean.getStartTime() == 1800
								&& planBean.getEndTime() == 2400) {
							radioButton4.setChecked(true);
						} else {
							// Any other positive start time is shown as a custom time, e.g. 1830
							// gives 18 and 30 in the label; a start time of 0 with an end other
							// than 2400 falls back to the whole-day radio.
							if (planBean.getStartTime() > 0) {
								radioButton5.setText("指定时间 ("
										+ (planBean.getStartTime() / 100) + "时"
										+ (planBean.getStartTime() % 100)
										+ "分)");
								radioButton5.setChecked(true);
							} else {
								radioButton1.setChecked(true);
							}
						}
					}
				}
			}
			radioButtonD1.setChecked(false);
			radioButtonD2.setChecked(false);
			radioButtonD3.setChecked(false);
			radioButtonD4.setChecked(false);
			radioButtonD5.setChecked(false);
			radioButtonD6.setChecked(false);
			radioButtonD7.setChecked(false);
			// Durations are stored in seconds (the custom dialog stores minutes*60), so 600 is 10
			// minutes and 7200 is 2 hours. Any other positive value, e.g. 2700, checks the custom
			// radio labelled 45 minutes; 0 or less checks the last radio.
			if (planBean.getTimes() == 600) {
				radioButtonD1.setChecked(true);
			} else if (planBean.getTimes() == 1800) {
				radioButtonD2.setChecked(true);
			} else if (planBean.getTimes() == 3600) {
				radioButtonD3.setChecked(true);
			} else if (planBean.getTimes() == 5400) {
				radioButtonD4.setChecked(true);
			} else if (planBean.getTimes() == 7200) {
				radioButtonD5.setChecked(true);
			} else {
				if (planBean.getTimes() > 0) {
					radioButtonD6.setText("定义时长 (" + (planBean.getTimes() / 60)
							+ "分钟)");
					radioButtonD6.setChecked(true);
				} else {
					radioButtonD7.setChecked(true);
				}
			}
			buttonZR.setBackgroundColor(planBean.getSunday() == 1 ? Color.BLUE
					: Color.LTGRAY);
			buttonZ1.setBackgroundColor(planBean.getMonday() == 1 ? Color.BLUE
					: Color.LTGRAY);
			buttonZ2.setBackgroundColor(planBean.getTuesday() == 1 ? Color.BLUE
					: Color.LTGRAY);
			buttonZ3.setBackgroundColor(planBean.getWednesday() == 1 ? Color.BLUE
					: Color.LTGRAY);
			buttonZ4.setBackgroundColor(planBean.getThursday() == 1 ? Color.BLUE
					: Color.LTGRAY);
			buttonZ5.setBackgroundColor(planBean.getFriday() == 1 ? Color.BLUE
					: Color.LTGRAY);
			buttonZ6.setBackgroundColor(planBean.getSaturday() == 1 ? Color.BLUE
					: Color.LTGRAY);
			// The same fixed date written by the week checkbox listener; any other end date leaves
			// the box unchecked.
			if (planBean.getEndDate() == 20501231) {
				checkBoxWeek.setChecked(true);
			} else {
				checkBoxWeek.setChecked(false);
			}
			if (planBean.getPlanWarn() == 1) {
				checkBoxWarn.setChecked(true);
			} else {
				checkBoxWarn.setChecked(false);
			}
			// SeekBar clamps progress into 0..max, so a stored priority above 100 would display as
			// 100.
			seekBarPriority.setMax(100);
			seekBarPriority.setProgress(planBean.getPriority());
			// Clearing first means a type outside 1 to 4 and 99, such as 0 for an unchosen type,
			// leaves no type radio checked.
			radioGroupType.clearCheck();
			if (planBean.getPlanType() == 1) {
				radioButtonType1.setChecked(true);
			} else if (planBean.getPlanType() == 2) {
				radioButtonType2.setChecked(true);
			} else if (planBean.getPlanType() == 3) {
				radioButtonType3.setChecked(true);
			} else if (planBean.getPlanType() == 4) {
				radioButtonType4.setChecked(true);
			} else if (planBean.getPlanType() == 99) {
				radioButtonType5.setChecked(true);
			}
		}
	}

	/**
	 * Types 1 to 4 pick a book from the list that matches the type; type 99 opens a form for a
	 * free-text task.
	 */
	private void selectTypeDialog(final int type) {
		if (type == 1 || type == 2 || type == 3 || type == 4) {
			final List<BookBean> bookList = getBookBeanList(type);
			if (bookList != null && bookList.size() > 0) {
				// Each row label is the book's title followed by its comment in parentheses, in
				// the same order as `bookList`, so `which` indexes both.
				String[] bts = new String[bookList.size()];
				for (int i = 0; i < bookList.size(); i++) {
					bts[i] = bookList.get(i).getTitle() + " ("
							+ bookList.get(i).getComment() + ")";
				}
				new AlertDialog.Builder(SetPlanActivity.this)
						.setTitle("请选择学习的书籍")
						.setSingleChoiceItems(bts, 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										MLog.i("选择了:" + which);
										planBean.setBookId(bookList.get(which)
												.getBookId());
										planBean.setComment(bookList
												.get(which).getTitle());
										// A default name matching the type is given only when the
										// plan has no name yet, so a name the user typed survives
										// changing the book.
										if(planBean.getPlanName()==null){
											if(type==1)planBean.setPlanName("阅读欣赏");
											if(type==2)planBean.setPlanName("小喇叭");
											if(type==3)planBean.setPlanName("动画城");
											if(type==4)planBean.setPlanName("跟读对比");
										}
										planBean.setPlanType(type);
										dialog.dismiss();
										setParams();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										setParams();
									}
								}).show();
			} else {
				// Reached when the lookup returns null or an empty list, which `getBookBeanList`
				// does for types with no matching books.
				sendMessage("没找到相应的教材!");
			}
		}
		if (type == 99) {
			View v = LayoutInflater.from(this).inflate(
					R.layout.view_user_plan_add, null);
			final EditText editText1 = (EditText) v
					.findViewById(R.id.editText1);
			final EditText editText2 = (EditText) v
					.findViewById(R.id.editText2);
			final CheckBox checkBox1 = (CheckBox) v
					.findViewById(R.id.checkBox1);
			final CheckBox checkBox2 = (CheckBox) v
					.findViewById(R.id.checkBox2);
			// The form is pre-filled from the bean: the name whenever one exists, but the comment
			// only for type 99, because book types keep the book title in the comment.
			if(planBean.getPlanName()!=null && planBean.getPlanName().length() > 0){
				editText1.setText(planBean.getPlanName());
			}
			if(planBean.getPlanType()==99){
				editText2.setText(planBean.getComment());
			}
			
			checkBox1
					.setChecked((planBean.getPlanRecord() == 1 ? true : false));
			checkBox2.setChecked((planBean.getPlanPhotograp() == 1 ? true
					: false));

			new AlertDialog.Builder(this)
					.setTitle("请输入需要完成的任务内容:")
					.setView(v)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							String title = editText1.getText().toString();
							String text = editText2.getText().toString();
							// A title made only of whitespace is rejected with a message.
							// AlertDialog dismisses on any button press, so the form closes with
							// the bean unchanged.
							if (title != null && title.trim().length() > 0) {
								planBean.setPlanName(title);
								planBean.setComment(text);
								// Book id 0 marks the plan as having no book, replacing whatever a
								// book type had set.
								planBean.setBookId(0);
								planBean.setPlanType(type);
								planBean.setPlanRecord((checkBox1.isChecked() ? 1
										: 0));
								planBean.setPlanPhotograp((checkBox2
										.isChecked() ? 1 : 0));

								dialog.dismiss();
							} else {
								sendMessage("标题不能为空!");
							}
						}
					}).setNegativeButton("取消", null).show();
		}
	}

	/**
	 * Maps a type to its book query; types 1 and 4 both use the text query, and any other type
	 * returns null.
	 */
	private List<BookBean> getBookBeanList(int type) {
		List<BookBean> bookList = null;
		BookData bookData = new BookData(this);
		switch (type) {
		case 1:
			bookList = bookData.findAllByText();
			break;
		case 2:
			bookList = bookData.findAllBySound();
			break;
		case 3:
			bookList = bookData.findAllByVideo();
			break;
		case 4:
			bookList = bookData.findAllByText();
			break;
		}
		return bookList;
	}

	/**
	 * Handles all five time radios: it unchecks the group, checks the clicked button, writes the
	 * matching window and warn flag, then refreshes.
	 */
	private class TimeRadioButtonCheckedListener implements View.OnClickListener {
		public void onClick(View radioButton) {
			radioButton1.setChecked(false);
			radioButton2.setChecked(false);
			radioButton3.setChecked(false);
			radioButton4.setChecked(false);
			radioButton5.setChecked(false);
			((RadioButton) radioButton).setChecked(true);
			if (radioButton == radioButton5) {
				View view = LayoutInflater.from(SetPlanActivity.this).inflate(
						R.layout.view_plan_time_set, null);
				final TimePicker timePicker = (TimePicker) view
						.findViewById(R.id.timePicker1);
				// The picker shows a 12-hour clock, but `getCurrentHour` returns 0 to 23, so 2:45
				// PM is stored as 14*100+45 = 1445.
				timePicker.setIs24HourView(false);
				new AlertDialog.Builder(SetPlanActivity.this)
						.setTitle("选择时间")
						.setView(view)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
										int hour = timePicker.getCurrentHour();
										int minute = timePicker
												.getCurrentMinute();
										radioButton5.setText("指定时间 (" + hour
												+ "时" + minute + "分)");
										// A custom time starts at the chosen minute and runs to
										// the end of the day (2400), with the warn flag turned on.
										planBean.setStartTime((hour * 100)
												+ minute);
										planBean.setEndTime(2400);

										planBean.setPlanWarn(1);
										setParams();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
									}
								}).show();
			} else if (radioButton == radioButton1) {
				// Preset windows turn the warn flag off, overriding any earlier state of the warn
				// checkbox.
				planBean.setStartTime(0);
				planBean.setEndTime(2400);

				planBean.setPlanWarn(0);
			} else if (radioButton == radioButton2) {
				planBean.setStartTime(600);
				planBean.setEndTime(1200);

				planBean.setPlanWarn(0);
			} else if (radioButton == radioButton3) {
				planBean.setStartTime(1200);
				planBean.setEndTime(1800);

				planBean.setPlanWarn(0);
			} else if (radioButton == radioButton4) {
				planBean.setStartTime(1800);
				planBean.setEndTime(2400);

				planBean.setPlanWarn(0);
			}
			// `show()` returns at once, so this runs before the custom-time dialog is answered; it
			// re-checks the radio that matches the bean, and confirming the dialog later refreshes
			// the form again.
			setParams();
		}
	}

	/**
	 * Handles all seven duration radios the same way the time listener handles its group; values
	 * written are seconds.
	 */
	private class DurationRadioButtonCheckedListener implements View.OnClickListener {
		public void onClick(View radioButton) {
			radioButtonD1.setChecked(false);
			radioButtonD2.setChecked(false);
			radioButtonD3.setChecked(false);
			radioButtonD4.setChecked(false);
			radioButtonD5.setChecked(false);
			radioButtonD6.setChecked(false);
			radioButtonD7.setChecked(false);
			((RadioButton) radioButton).setChecked(true);
			if (radioButton == radioButtonD6) {
				final EditText editText = new EditText(SetPlanActivity.this);
				// A phone-style keypad is used for entering the minute count.
				editText.setInputType(InputType.TYPE_CLASS_PHONE);
				new AlertDialog.Builder(SetPlanActivity.this)
						.setTitle("自定义时长(分钟)").setView(editText)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Text that cannot be read as a number falls back to 0 minutes,
								// which stores 0 seconds and makes `setParams` check the last
								// radio instead of the custom one; e.g. "45" stores 2700.
								int m = Util.objToInt(editText.getText()
										.toString(), 0);
								radioButtonD6.setText("定义时长 (" + m + "分钟)");
								planBean.setTimes(m * 60);
								setParams();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						}).show();
			} else if (radioButton == radioButtonD1) {
				planBean.setTimes(600);
			} else if (radioButton == radioButtonD2) {
				planBean.setTimes(1800);
			} else if (radioButton == radioButtonD3) {
				planBean.setTimes(3600);
			} else if (radioButton == radioButtonD4) {
				planBean.setTimes(5400);
			} else if (radioButton == radioButtonD5) {
				planBean.setTimes(7200);
			} else if (radioButton == radioButtonD7) {
				// Zero seconds is the value `setParams` shows on the last radio.
				planBean.setTimes(0);
			}
			setParams();
		}
	}
}

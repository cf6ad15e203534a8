/*
 * Shows a media item's test paper as an overlay and walks through its entries one at a time.
 * setMediaId reads the test into tpb and resets position to 0. loadView renders the entry at
 * position, skipping paper and group headers, and shows a resources or radio view depending on the
 * topic type. The prev/next buttons and catalog rows only change position and call loadView again.
 * A shared panel holds the catalog list and summary text: cutoverCatalog toggles it and shows
 * answered counts, while summary grades the test and sets isSummary so the adapter draws marks.
 */
package com.alrelor.android.tools.view.test;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.data.MediaData;
import com.alrelor.android.tools.media.SoundController;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

import java.io.File;

public class VideoTestView extends RelativeLayout {

	private TestPaperBean tpb = null;
	private TextView textViewTitle = null;
	private Button buttonList, buttonNext, buttonPrev, buttonFinish;
	private Button buttonSummary = null;
	private TopicScrollView topicScrollView1 = null;
	private ListView listViewSummary = null;
	private TextView textViewSummary = null;
	private RelativeLayout relativeLayoutSummary = null;
	private ImageButton imageButtonPlay = null;
	private ImageButton imageButtonClose = null;

	/**
	 * Indexes all of tpb's entries, headers included, not just questions.
	 */
	private int position = 0; // 第N条题目.
	/**
	 * Only summary() sets it true, and opening the catalog clears it. While true, the adapter
	 * draws right/wrong marks and catalog rows stop navigating.
	 */
	private boolean isSummary = false; // 是否已经参加过考试.
	private long mediaId = 0;
	private AnimationDrawable playAnimationDrawable = null; //播放动画..

	public VideoTestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public VideoTestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoTestView(Context context) {
		super(context);
		init();
	}

	/**
	 * Returning true consumes every touch, so taps on empty parts of this overlay don't reach
	 * views beneath it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Becoming visible re-renders the current entry, which also hides the panel and restarts
		// its sound. Any other visibility stops playback.
		if (visibility == View.VISIBLE) {
			loadView();
		}else{
			SoundController.getInstance().stop();
		}
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_video_test, this);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		topicScrollView1 = (TopicScrollView) findViewById(R.id.topicScrollView1);
		listViewSummary = (ListView) findViewById(R.id.listViewSummary);
		buttonSummary = (Button) findViewById(R.id.buttonSummary);
		textViewSummary = (TextView) findViewById(R.id.textViewSummary);
		relativeLayoutSummary = (RelativeLayout) findViewById(R.id.relativeLayoutSummary);
		buttonList = (Button) findViewById(R.id.buttonList);
		buttonPrev = (Button) findViewById(R.id.buttonPrev);
		buttonNext = (Button) findViewById(R.id.buttonNext);
		buttonFinish = (Button) findViewById(R.id.buttonFinish);

		imageButtonPlay = (ImageButton) findViewById(R.id.imageButtonPlay);
		imageButtonClose = (ImageButton) findViewById(R.id.imageButtonClose);

		// Assumes the layout gives the play button an AnimationDrawable. The same instance is
		// passed to SoundController for every playback.
		playAnimationDrawable = (AnimationDrawable) imageButtonPlay.getDrawable();

		imageButtonClose.setOnClickListener(onClickListener);

		buttonList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cutoverCatalog();
			}
		});

		buttonPrev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reachable only while the button is visible, which loadView allows from position
				// 3 upward, so one step from 3 lands on 2.
				position--;
				loadView();
			}
		});

		buttonNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If position passes the last entry, loadView hides the panel and returns without
				// redrawing.
				position++;
				loadView();
			}
		});

		buttonFinish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				summary();
			}
		});

		// A hint of 0 (transparent) keeps the list from painting a solid background behind rows
		// while scrolling.
		listViewSummary.setCacheColorHint(0);
		listViewSummary.setAdapter(new TestpaperAdapter());
		listViewSummary.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row index equals tpb's entry index because the adapter has one row per
				// entry. Only topic rows navigate, and only before grading.
				if(!isSummary){
					Object obj = tpb.getObjectByItem(position);
					if (obj != null && TopicBean.class.getName().equals(obj.getClass().getName())) {
						VideoTestView.this.position = position;
						VideoTestView.this.loadView();
					}
				}
			}
		});

	}

	/**
	 * Parses the record's test file with its password and media number. mediaId is kept so a pass
	 * can be recorded later.
	 */
	public void setMediaId(long mediaId) {
		this.mediaId = mediaId;
		MediaData mediaData = new MediaData(getContext());
		MediaBean mediaBean = mediaData.findById(mediaId);
		tpb = VideoTestUtil.readTextContent(new File(mediaBean.getTestPath()), mediaBean.getPassword(), mediaBean.getMediaNo());
		position = 0;
		loadView();
	}

	/**
	 * The caller's close handler, fired by the close button and by the summary button after
	 * grading.
	 */
	private OnClickListener onClickListener = null;

	/**
	 * Routes the listener to the close button instead of this layout, so clicks on the view itself
	 * never reach l.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		onClickListener = l;
		imageButtonClose.setOnClickListener(onClickListener);
	}

	/**
	 * Closes the panel first. Header entries are skipped by incrementing and recursing, so for
	 * [paper, group, topic] a call at 0 ends at 2 showing the topic. A null entry is only logged
	 * and leaves the screen unchanged.
	 */
	private void loadView() {
		if (relativeLayoutSummary.getVisibility() == View.VISIBLE) {
			relativeLayoutSummary.setVisibility(View.GONE);
			relativeLayoutSummary.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_out));
		}
		if (tpb == null || position >= tpb.getTitleNumber()) {
			return;
		}
		Object obj = tpb.getObjectByItem(position);
		if (obj == null) {
			MLog.i("position:" + position + " obj: null");
		} else if (TestPaperBean.class.getName().equals(obj.getClass().getName())) { // 试卷
			position++;
			loadView();
		} else if (TopicGroupBean.class.getName().equals(obj.getClass().getName())) { // 题目分类
			position++;
			loadView();
		} else if (TopicBean.class.getName().equals(obj.getClass().getName())) { // 题目(题)
			final TopicBean topicBean = (TopicBean) obj;
			// Type 0 adds no child, so the previous topic's view stays.
			if (topicBean.getType() < 0) { // 播放文本...
				TestResourcesView tresv = new TestResourcesView(getContext(), tpb.getFileServer(), topicBean);
				topicScrollView1.removeAllViews();
				topicScrollView1.addTestView(tresv);
			} else if (topicBean.getType() > 0) {
				TestRadioView trv = new TestRadioView(getContext(), tpb.getFileServer(), topicBean);
				topicScrollView1.removeAllViews();
				topicScrollView1.addTestView(trv);
			}
			// Stops the previous sound and its animation before this topic may start its own.
			SoundController.getInstance().stop();
			playAnimationDrawable.stop();
			if (Util.isNotNull(topicBean.getSoundFile())) {
				imageButtonPlay.setVisibility(View.VISIBLE);
				imageButtonPlay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						SoundController sc = SoundController.getInstance();
						sc.playSound(playAnimationDrawable, tpb.getFileServer().getDataByFilePath(topicBean.getSoundFile()));
					}
				});
				// Auto-plays the sound 500 ms after display. The Handler posts to the thread
				// running loadView, which is the UI thread for clicks and visibility changes.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						SoundController sc = SoundController.getInstance();
						sc.playSound(playAnimationDrawable, tpb.getFileServer().getDataByFilePath(topicBean.getSoundFile()));
					}
				}, 500);
			}else{
				imageButtonPlay.setOnClickListener(null);
				imageButtonPlay.setVisibility(View.INVISIBLE);
			}

			// The last entry is judged by tpb's full count, headers included.
			if (position == tpb.getTitleNumber() - 1) {
				buttonNext.setVisibility(View.GONE);
			} else {
				buttonNext.setVisibility(View.VISIBLE);
			}
			// Hidden for positions 0 to 2, whatever entries they hold.
			if (position < 3) {
				buttonPrev.setVisibility(View.GONE);
			} else {
				buttonPrev.setVisibility(View.VISIBLE);
			}
			// Shows the nearest earlier group title. Index 0 is never checked, and if no group is
			// found the old title stays.
			for (int i = position; i > 0; i--) { // 显示该组名.
				Object obj2 = tpb.getObjectByItem(i);
				if (obj2 != null && TopicGroupBean.class.getName().equals(obj2.getClass().getName())) {
					TopicGroupBean tgb = (TopicGroupBean) obj2;
					textViewTitle.setText(tgb.getTitle());
					break;
				}
			}

		}
	}

	/**
	 * 切换到目录
	 */
	private void cutoverCatalog() {
		// Opening counts question topics (type > 0) with and without a non-empty answer, e.g. 10
		// questions with 7 answered gives 7 and 3. It also clears isSummary, so rows show answers
		// without marks. Either way the summary button then just toggles again.
		if (tpb != null) {
			if (relativeLayoutSummary.getVisibility() == View.GONE) {
				relativeLayoutSummary.setVisibility(View.VISIBLE);
				relativeLayoutSummary.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_in));
				int ok = 0, fail = 0;
				for (int i = 0; i < tpb.getTitleNumber(); i++) {
					Object obj = tpb.getObjectByItem(i);
					if (obj != null && TopicBean.class.getName().equals(obj.getClass().getName())) {
						TopicBean tb = (TopicBean) obj;
						if (tb.getType() > 0) { // 只有题才判断.
							if (tb.getAnswer() != null && tb.getAnswer().length() > 0) {
								ok++;
							} else {
								fail++;
							}
						}
					}
				}
				textViewSummary.setText("您已回答了 " + ok + " 道题,剩余 " + fail + " 道.");
				isSummary = false;
				((BaseAdapter) listViewSummary.getAdapter()).notifyDataSetChanged();
			} else {
				relativeLayoutSummary.setVisibility(View.GONE);
				relativeLayoutSummary.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_out));
			}
			buttonSummary.setText("确定");
			buttonSummary.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cutoverCatalog();
				}
			});
		}
	}

	/*
	 * 统计测验
	 */
	private void summary() {
		// Only shows the panel, never hides it. ok counts answered questions, fail counts answers
		// equal to the result ignoring case, and nans counts blanks. Example: 4 answered with 3
		// matching and 1 blank reports 4 - 3 + 1 = 2 wrong.
		if (tpb != null) {
			if (relativeLayoutSummary.getVisibility() == View.GONE) {
				relativeLayoutSummary.setVisibility(View.VISIBLE);
				relativeLayoutSummary.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_in));
			}
			int ok = 0, fail = 0, nans = 0;
			for (int i = 0; i < tpb.getTitleNumber(); i++) {
				Object obj = tpb.getObjectByItem(i);
				if (obj != null && TopicBean.class.getName().equals(obj.getClass().getName())) {
					TopicBean tb = (TopicBean) obj;
					if (tb.getType() > 0) { // 只有题才判断.
						if (tb.getAnswer() != null && tb.getAnswer().length() > 0) {
							ok++;
							if (tb.getAnswer().equalsIgnoreCase(tb.getResult())) {
								fail++;
							}
						} else {
							nans++;
						}
					}
				}
			}
			// Passing needs every question answered and matching, e.g. ok=5, fail=5, nans=0. fail
			// > 0 keeps a paper with no questions from passing.
			if (fail > 0 && nans == 0 && fail == ok) {
				textViewSummary.setText("恭喜," + fail + " 道题您都答对了,测试通过.");
				new MediaData(getContext()).updateEffective(mediaId);
			} else {
				textViewSummary.setText("太可惜了,您回答错误了 " + (ok - fail + nans) + " 道题.");
			}
			isSummary = true;
			((BaseAdapter) listViewSummary.getAdapter()).notifyDataSetChanged();
			// After grading, the button forwards to the caller's close listener instead of
			// toggling.
			buttonSummary.setText("关闭");
			buttonSummary.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onClickListener != null) {
						onClickListener.onClick(v);
					}
				}
			});
		}
	}

	/**
	 * Holds a row's child views in its tag so recycled rows skip findViewById.
	 */
	private static class HolderView {

		TextView textView1;
		TextView textView2;
		ImageView imageViewTag;

	}

	private class TestpaperAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (tpb != null) {
				return tpb.getTitleNumber();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed row index, not the entry. getView fetches entries from tpb itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			// A recycled row is reused only if it carries a holder. Each non-null branch below
			// resets textView2 and imageViewTag visibility.
			if (convertView != null && convertView.getTag() != null) {
				holderView = (HolderView) convertView.getTag();
			} else {
				holderView = new HolderView();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_video_test, null);
				holderView.textView1 = (TextView) convertView.findViewById(R.id.textView1);
				holderView.textView2 = (TextView) convertView.findViewById(R.id.textView2);
				holderView.imageViewTag = (ImageView) convertView.findViewById(R.id.imageViewTag);
				convertView.setTag(holderView);
			}
			Object obj = tpb.getObjectByItem(position);
			if (obj == null) {
				MLog.i("position:" + position + " obj: null");
			} else if (TestPaperBean.class.getName().equals(obj.getClass().getName())) { // 试卷
				// This local shadows the field tpb for the rest of the branch and holds the paper
				// entry.
				TestPaperBean tpb = (TestPaperBean) obj;
				holderView.textView2.setVisibility(View.GONE);
				holderView.imageViewTag.setVisibility(View.GONE);
				holderView.textView1.setGravity(Gravity.CENTER);
				holderView.textView1.setText(tpb.getTitle());
				holderView.textView1.setPadding(0, 0, 0, 0);
			} else if (TopicGroupBean.class.getName().equals(obj.getClass().getName())) { // 题目分类
				TopicGroupBean tgb = (TopicGroupBean) obj;
				holderView.textView2.setVisibility(View.GONE);
				holderView.imageViewTag.setVisibility(View.GONE);
				holderView.textView1.setGravity(Gravity.LEFT);
				holderView.textView1.setText(tgb.getTitle());
				holderView.textView1.setPadding(0, 0, 0, 0);
			} else if (TopicBean.class.getName().equals(obj.getClass().getName())) { // 题目(题)
				final TopicBean tb = (TopicBean) obj;
				holderView.textView1.setGravity(Gravity.LEFT);
				// Topic rows are indented 20dp under their group header.
				holderView.textView1.setPadding(Util.dip2px(getContext(), 20), 0, 0, 0);
				if (tb.getType() > 0) { // 只有题才判断.
					if (tb.getAnswer() != null && tb.getAnswer().length() > 0) {
						holderView.textView2.setVisibility(View.VISIBLE);
						holderView.textView2.setText("(" + tb.getAnswer() + ")");
						// Marks appear only after grading. This uses a case-sensitive equals,
						// unlike summary().
						if (isSummary) {
							holderView.imageViewTag.setVisibility(View.VISIBLE);
							if (tb.getAnswer().equals(tb.getResult())) {
								holderView.imageViewTag.setImageResource(R.drawable.test_ok);
							} else {
								holderView.imageViewTag.setImageResource(R.drawable.test_erase);
							}
						} else {
							holderView.imageViewTag.setVisibility(View.INVISIBLE);
						}
					} else {
						if (isSummary) {
							holderView.imageViewTag.setVisibility(View.VISIBLE);
							holderView.imageViewTag.setImageResource(R.drawable.test_erase);
						} else {
							holderView.imageViewTag.setVisibility(View.INVISIBLE);
						}
						holderView.textView2.setVisibility(View.VISIBLE);
						holderView.textView2.setText("未作答");
					}
				} else {
					// Non-question topics (type <= 0) get no answer label or mark.
					holderView.imageViewTag.setVisibility(View.INVISIBLE);
					holderView.textView2.setVisibility(View.INVISIBLE);
				}
				if (tb.getTitle() != null && tb.getTitle().length() > 0) {
					holderView.textView1.setText(tb.getTitle());
				} else {
					// Untitled topics show a placeholder so the row isn't blank.
					holderView.textView1.setText("<其它信息>");
				}

			}
			return convertView;
		}
	}
}

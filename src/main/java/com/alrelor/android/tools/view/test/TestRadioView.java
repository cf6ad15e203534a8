/*
 * Single-choice question view built from a TopicBean, with images read through a FileServer.
 * loadView puts the title at the top, then picks one of three layouts: when the first option has
 * an image, every option becomes an image tile in a three-column grid with a radio button on its
 * corner. Otherwise the options are a vertical column of text radio buttons, placed right of the
 * topic image if there is one, or at the left edge if not. Clicking an option stores its number as
 * the topic's answer and select() checks only that radio. The view rebuilds whenever it becomes
 * visible and recycles its decoded bitmaps through release() when it stops being visible.
 */
package com.alrelor.android.tools.view.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.alrelor.android.tools.util.AndroidUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

import java.util.HashSet;

/**
 * 单选题
 */
public class TestRadioView extends TestViewServer {

    /**
     * Checked options are drawn opaque red and the rest opaque black; select() and the
     * preselection in loadView switch between the two.
     */
    private static final int COLOR_RADIO_CHECKED = 0xffff0000;
    private static final int COLOR_RADIO_DEF = 0xff000000;
    /**
     * 创建文字的唯一ID
     */
    private static final int TEXT_TITLE_ID = 1024*20+1;

    /**
     * 全局文件服务器
     */
    private FileServer fs = null;

    /**
     * 当前类维护的数据
     */
    private TopicBean topicBean = null;

    /**
     * 单选按钮集合
     */
    private HashSet<RadioButton> myRadioGroup = new HashSet<>();

    /**
     * 图片集合
     */
    private HashSet<Bitmap> bitmapSet = new HashSet<>();

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public TestRadioView(Context context, FileServer fs, TopicBean topicBean) {
        super(context);

        // fs and topicBean are assigned before loadView, which builds nothing while topicBean is
        // null and reads images through fs.
        init();
        this.fs = fs;
        this.topicBean = topicBean;
        loadView();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Showing rebuilds from topicBean, so a stored answer reappears checked; any other
        // visibility recycles the bitmaps held in bitmapSet.
        if (visibility == VISIBLE){
            loadView();
        }else{
            release();
        }
    }

    /**
     * 类初始化
     */
    private void init(){
        setPadding(0, 0, 0, 0);
    }

    /**
     * Walks every current radio button, checking the one whose ID equals id and unchecking the
     * rest, so only one answer shows even though the buttons are not in a RadioGroup.
     */
    private void select(int id){
        for (RadioButton rb:myRadioGroup) {
            if (rb.getId() == id) {
                rb.setChecked(true);
                rb.setTextColor(COLOR_RADIO_CHECKED);
            }else{
                rb.setChecked(false);
                rb.setTextColor(COLOR_RADIO_DEF);
            }
        }
    }

    /**
     * 加载View
     */
    private void loadView() {
        //添加View控件
        if (topicBean != null) {
            // Widths below are fractions of w, the display width less twice the converted 20 dp
            // padding.
            int padding = Util.dip2px(getContext(), 20);

            int w  = new AndroidUtil(getContext()).getDisplayWidth() - padding*2;

            MLog.i("控件的宽:"+w);

            //清空原来的集合
            removeAllViews();
            // Clearing children and the radio set keeps select() and the layout limited to the
            // buttons of this load.
            myRadioGroup.clear();

            //添加标题提示部分
            final TextView textTitle = new TextView(getContext());
            textTitle.setText(topicBean.getTitle());
            // The fixed ID lets every later child be placed BELOW the title.
            textTitle.setId(TEXT_TITLE_ID);
            textTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
            addView(textTitle);

            //添加到左上角
            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) textTitle.getLayoutParams();
            // Layout params exist only after addView, so rules are added once the view is in this
            // layout; the casts rely on children getting RelativeLayout.LayoutParams.
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleLayoutParams.leftMargin = 0;
            titleLayoutParams.topMargin = 0;

            if (topicBean.getItemList() != null && topicBean.getItemList().size() > 0) {

                //判断类型(图片或文字)
                int itemNumber = topicBean.getItemList().size();
                // Only the first option decides the mode: if it has an image, every option is
                // drawn as an image tile.
                if (Util.isNotNull(topicBean.getItemList().get(0).getImage())) {
                    //视为图片

                    for (int i = 0; i < itemNumber; i++) {

                        // Captured for both click listeners below, including the image button's,
                        // whose own ID differs.
                        final int radioId = i+8996; //唯一ID
                        final ItemBean itemBean = topicBean.getItemList().get(i);

                        final ImageButton imageButton = new ImageButton(getContext());
                        // Each tile needs its own ID so its radio button can align to it with
                        // ALIGN_LEFT and ALIGN_TOP.
                        imageButton.setId(i+1842); //唯一ID
                        imageButton.setAdjustViewBounds(true);
                        imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        byte[] data = fs.getDataByFilePath(itemBean.getImage());
                        Bitmap bitmap = null;

                        // Missing or empty data falls back to the bundled small placeholder image.
                        if (data != null && data.length > 0) {
                            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        }else{ //设置成默认的图片
                            bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.notfindimg_s);
                        }

                        // Kept so release() can recycle it later.
                        bitmapSet.add(bitmap);

                        imageButton.setImageBitmap(bitmap);
                        imageButton.setBackgroundResource(R.drawable.shape_image_def_bg);
                        addView(imageButton);

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageButton.getLayoutParams();
                        // Square tiles of w/4 in rows of three: with w = 960 the side is 240, and
                        // option i = 4 sits in row 1, column 1, at top and left margins
                        // 1*(240+20)+20 = 280.
                        layoutParams.width = w/4; //4分之1
                        layoutParams.height = layoutParams.width;
                        layoutParams.addRule(RelativeLayout.BELOW, textTitle.getId());
                        layoutParams.topMargin = (i / 3) * (layoutParams.width + 20) + 20;
                        layoutParams.leftMargin = (i % 3) * (layoutParams.width + 20) + 20;

                        //添加单选按钮提示
                        final RadioButton radioButton = new RadioButton(getContext());
                        radioButton.setId(radioId);
                        radioButton.setText(itemBean.getNo());
                        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
                        radioButton.setTextColor(COLOR_RADIO_DEF);
                        myRadioGroup.add(radioButton);
                        addView(radioButton);

                        //添加到图片的左上角
                        RelativeLayout.LayoutParams  tlayoutParams = (RelativeLayout.LayoutParams) radioButton.getLayoutParams();
                        tlayoutParams.addRule(RelativeLayout.ALIGN_LEFT, imageButton.getId());
                        tlayoutParams.addRule(RelativeLayout.ALIGN_TOP, imageButton.getId());
                        tlayoutParams.topMargin = 0;
                        // Offset 5 pixels from the tile's left edge so the radio sits just inside
                        // its top-left corner.
                        tlayoutParams.leftMargin = 5;

                        //设置选定选项
                        if (topicBean.getAnswer() != null && topicBean.getAnswer().equalsIgnoreCase(itemBean.getNo())){
                            // A stored answer is matched case-insensitively against the option
                            // number, so a rebuilt view shows the earlier choice.
                            radioButton.setChecked(true);
                            radioButton.setTextColor(COLOR_RADIO_CHECKED);
                        }

                        //设置事件监听
                        imageButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Tapping the image or its radio records the same answer; select()
                                // gets radioId because the clicked view may be the image button.
                                topicBean.setAnswer(itemBean.getNo());
                                select(radioId);
                            }
                        });

                        radioButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                topicBean.setAnswer(itemBean.getNo());
                                select(radioId);
                            }
                        });
                    }

                } else {
                    // Text options: with a topic image, the image goes on the left and the options
                    // stack to its right; without one, the options start at the left edge.
                    if (Util.isNotNull(topicBean.getImageFile())) {
                        ImageView imageView = new ImageView(getContext());
                        // Fixed ID so the options column can be placed RIGHT_OF this image.
                        imageView.setId(25410);
                        imageView.setAdjustViewBounds(true);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                        byte[] data = fs.getDataByFilePath(topicBean.getImageFile());
                        Bitmap bitmap = null;

                        if (data != null && data.length > 0) {
                            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        }else{
                            bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.notfindimg_b);
                        }
                        // Also covers data that BitmapFactory cannot decode, which returns null,
                        // so the height calculation below has a bitmap to measure.
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.notfindimg_b);
                        }

                        bitmapSet.add(bitmap);

                        imageView.setImageBitmap(bitmap);
                        imageView.setBackgroundResource(R.drawable.shape_image_def_bg);
                        addView(imageView);

                        RelativeLayout.LayoutParams ilayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        // Half of w wide, with height scaled to keep the bitmap's aspect ratio: a
                        // 400 × 300 bitmap with w = 960 gives 480 × 360.
                        ilayoutParams.width = (int) (w * 0.5f);
                        ilayoutParams.height = (int) ((float) bitmap.getHeight() / bitmap.getWidth() * ilayoutParams.width);
                        ilayoutParams.addRule(RelativeLayout.BELOW, textTitle.getId());
                        ilayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        ilayoutParams.topMargin = 20;
                        ilayoutParams.leftMargin = 20;

                        //添加
                        LinearLayout linearLayout = new LinearLayout(getContext());
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.setPadding(20, 5, 20, 5);
                        addView(linearLayout);

                        //设置布局参数
                        RelativeLayout.LayoutParams llayoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                        llayoutParams.addRule(RelativeLayout.BELOW, textTitle.getId());
                        llayoutParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());

                        // Same ID offsets as the text-only branch; only one branch runs per load,
                        // so they never share a layout.
                        for (int i=0; i<itemNumber; i++) {

                            final ItemBean itemBean = topicBean.getItemList().get(i);
                            final RadioButton radioButton = new RadioButton(getContext());
                            radioButton.setId(i+1346);
                            // Label is the option number and text, so number "A" with text "Paris"
                            // shows as "A. Paris".
                            radioButton.setText(itemBean.getNo()+". " + itemBean.getText());
                            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                            radioButton.setTextColor(COLOR_RADIO_DEF);
                            radioButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    topicBean.setAnswer(itemBean.getNo());

                                    // Here the clicked view is the radio itself, so its own ID is
                                    // passed to select().
                                    select(view.getId());
                                }
                            });

                            if (topicBean.getAnswer() != null && topicBean.getAnswer().equalsIgnoreCase(itemBean.getNo())){
                                radioButton.setChecked(true);
                                radioButton.setTextColor(COLOR_RADIO_CHECKED);
                            }

                            myRadioGroup.add(radioButton);

                            // Its LinearLayout params exist only after this addView, which is why
                            // the 5 dp top margin is set on the following line.
                            linearLayout.addView(radioButton);
                            ((LinearLayout.LayoutParams) radioButton.getLayoutParams()).topMargin = Util.dip2px(getContext(), 5);

                        }
                    }else{

                        //添加
                        LinearLayout linearLayout = new LinearLayout(getContext());
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.setPadding(20, 5, 20, 5);
                        addView(linearLayout);

                        RelativeLayout.LayoutParams llayoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                        llayoutParams.addRule(RelativeLayout.BELOW, textTitle.getId());
                        // Without a topic image the column is pinned to the left edge under the
                        // title.
                        llayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                        for (int i=0; i<itemNumber; i++) {
                            final ItemBean itemBean = topicBean.getItemList().get(i);

                            final RadioButton radioButton = new RadioButton(getContext());
                            radioButton.setId(i+1346);
                            radioButton.setText(itemBean.getNo()+". " + itemBean.getText());
                            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                            radioButton.setTextColor(COLOR_RADIO_DEF);
                            radioButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    topicBean.setAnswer(itemBean.getNo());

                                    select(view.getId());
                                }
                            });

                            if (topicBean.getAnswer() != null && topicBean.getAnswer().equalsIgnoreCase(itemBean.getNo())){
                                radioButton.setChecked(true);
                                radioButton.setTextColor(COLOR_RADIO_CHECKED);
                            }

                            myRadioGroup.add(radioButton);

                            linearLayout.addView(radioButton);
                            ((LinearLayout.LayoutParams) radioButton.getLayoutParams()).topMargin = Util.dip2px(getContext(), 5);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void release() {

        // Each recycle is guarded separately, so one failure is printed and the rest are still
        // recycled.
        for (Bitmap bitmap : bitmapSet) {
            try {
                MLog.i("释放了图片资源:" + bitmap);
                bitmap.recycle();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}

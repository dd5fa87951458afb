package com.garsarel.yunjingnavi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsarel.yunjingnavi.R;

/**
 * 继承自LinearLayout，使用该类来实现Header
 * 
 * 加载另一个layout文件来生成Header
 */
public class HeaderLayout extends LinearLayout {

	/**
	 * Both constructors inflate and attach the header at once, so findView and the setters work
	 * straight after construction.
	 */
	public HeaderLayout(Context context) {
		super(context);
		init(context);
	}

	public HeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/** 
	 * @fieldName inflater
	 * @fieldType inflater:LayoutInflater
	 * @Description 用来加载common_header 布局
	 */
	private LayoutInflater inflater;
	/** 
	 * @fieldName headerView  
	 * @fieldType headerView:View
	 * @Description Header的View
	 */
	private View headerView;
	/** 
	 * @fieldName leftContainer  
	 * @fieldType leftContainer:LinearLayout
	 * @Description 左边部分的布局容器
	 */
	private LinearLayout leftContainer;
	/** 
	 * @fieldName rightContainer  
	 * @fieldType rightContainer:LinearLayout
	 * @Description 右边部分的布局容器
	 */
	private LinearLayout rightContainer;
	/** 
	 * @fieldName imageButton  
	 * @fieldType imageButton:ImageButton
	 * @Description 左边ImageButton
	 */
	private ImageButton imageButton;
	private Button rightImageButton;

	/**
	 * 标题
	 */
	private TextView titleView;

	/** 
	 * @fieldName leftClickListener  
	 * @fieldType leftClickListener:LeftClickListener
	 * @Description 左边的Button的监听事件
	 */
	private LeftClickListener leftClickListener;
	/** 
	 * @fieldName rightClickListener  
	 * @fieldType rightClickListener:RightClickListener
	 * @Description 右边的Button的监听事件
	 */
	private RightClickListener rightClickListener;
	/** 
	 * @fieldName leftLayout  
	 * @fieldType leftLayout:LinearLayout
	 * @Description 默认的左边的图片按钮的布局
	 */
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;

	/**
	 * @param context
	 * @methodName init
	 * @Description 加载Header布局
	 */
	public void init(Context context) {
		inflater = LayoutInflater.from(context);
		// Inflated with a null parent, so the root's layout attributes in common_header are not
		// applied. addView then gives it default LinearLayout params.
		headerView = inflater.inflate(R.layout.common_header, null);
		addView(headerView);
		findViews();
	}

	/** 
	 * @methodName findViews 
	 * @Description  初始化View
	 */
	public void findViews() {

		leftContainer = (LinearLayout) findView(R.id.header_layout_leftview_container);
		rightContainer = (LinearLayout) findView(R.id.header_layout_rightview_container);
		titleView = (TextView) findView(R.id.header_htv_subtitle);

	}

	/**
	 * @param id
	 * @return
	 * @methodName findView
	 * @Description 通过ID查找View
	 */
	public View findView(int id) {
		return headerView.findViewById(id);
	}

	/**
	 * @param style
	 * @methodName setStyle
	 * @Description  设置显示View
	 */
	public void setStyle(HeaderStyle style) {
		// Every style clears both containers first, so calling setStyle again never stacks extra
		// buttons. A null style throws NullPointerException at the switch.
		switch (style) {
		// 没有左边右边布局
		case DEFAULT_TITLE:
			clearViews();
			break;
			// 左边为图片布局，右边为空
		case TITLE_LIFT_IMAGEBUTTON:
			clearViews();
			// 添加左边图片布局
			addLeftButton();
			break;
		// 只有右边图片布局
		case TITLE_RIGHT_IMAGEBUTTON:
			clearViews();
			addRightButton();
			break;
		// 左右都为图片布局
		case TITLE_DOUBLE_IMAGEBUTTON:
			clearViews();
			addLeftButton();
			addRightButton();
			break;
		}
	}

	/**
	 * @methodName clearViews
	 * @Description 移除左右两边布局容器
	 */
	private void clearViews() {
		// Only the container children are removed. imageButton and rightImageButton keep pointing
		// at the views from the last add call.
		leftContainer.removeAllViews();
		rightContainer.removeAllViews();
	}

	/**
	 * @methodName addLeftButton
	 * @Description 给左边的图片布局添加点击事件
	 */
	private void addLeftButton() {
		// Inflates a new button view on each call. The fields are reassigned to the newest one.
		View buttonView = inflater.inflate(R.layout.common_header_button, null);
		leftContainer.addView(buttonView);// 加入leftContainer布局容器
		leftLayout = buttonView
				.findViewById(R.id.header_layout_imagebuttonlayout);// leftContainer布局容器中的子部分：imagebuttonlayout
		imageButton = buttonView
				.findViewById(R.id.header_ib_imagebutton);
		// 给imagebuttonlayout布局容器添加点击事件
		leftLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is read at click time, so it may be set before or after setStyle.
				if (leftClickListener != null) {
					leftClickListener.onClick();
				}
			}
		});
	}

	/**
	 * @methodName addRightButton
	 * @Description 给右边的图片布局添加点击事件 
	 */
	private void addRightButton() {
		View buttonView = inflater.inflate(
				R.layout.common_header_rightbutton, null);
		rightContainer.addView(buttonView);
		rightLayout = buttonView
				.findViewById(R.id.header_layout_rightimagebuttonlayout);
		rightImageButton = buttonView
				.findViewById(R.id.header_ib_rightimagebutton);
		rightLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (rightClickListener != null) {
					rightClickListener.onClick(v);
				}
			}
		});
	}

	/**
	 * Returns null until a style with a right button has been applied.
	 */
	public Button getRightImageButton() {
		if (rightImageButton != null) {
			return rightImageButton;
		} else {
			return null;
		}
	}

	public void setRightButtonText(String text) {
		if (rightImageButton != null) {
			rightImageButton.setText(text);
		}
	}

	/**
	 * @param title
	 * @methodName setDefaultTitle
	 * @Description 设置默认的居中显示效果
	 */
	public void setDefaultTitle(CharSequence title) {
		// A null title hides the title view, and a later non-null title shows it again.
		if (title != null) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}
	}

	public void setRightButton(CharSequence title, int drawableId, String text,
			RightClickListener listener) {
		setDefaultTitle(title);
		rightContainer.setVisibility(View.VISIBLE);
		if (rightImageButton != null) {
			// A drawableId of zero or less clears the background. setBackground needs API 16 or
			// higher.
			if (drawableId > 0) {
				rightImageButton.setBackgroundResource(drawableId);
			} else {
				rightImageButton.setBackground(null);
			}
			rightImageButton.setText(text);
			setOnRightImageButtonClickListener(listener);
		}
	}

	/**
	 * @param title
	 * @param resId
	 * @param listener
	 * @methodName setRightImageButton 
	 * @Description 设置右边的View
	 */
	public void setRightImageButton(CharSequence title, int resId,
			RightClickListener listener) {
		setDefaultTitle(title);
		rightContainer.setVisibility(View.VISIBLE);
		// The text is made transparent so only the image shows. When resId is 0 or less, or no
		// right button exists, the listener is not stored.
		if (rightImageButton != null && resId > 0) {
			rightImageButton.setTextColor(this.getResources().getColor(
					R.color.transparent));
			rightImageButton.setBackgroundResource(resId);
			setOnRightImageButtonClickListener(listener);
		}

	}

	/**
	 * @param title
	 * @param resId  
	 * @param listener
	 * @methodName setLeftImageButton 
	 * @Description 设置左边的View
	 */
	public void setLeftImageButton(CharSequence title, int resId,
			LeftClickListener listener) {
		setDefaultTitle(title);
		if (imageButton != null && resId > 0) {
			imageButton.setImageResource(resId);
			setOnLeftImageButtonClickListener(listener);
		}
		// INVISIBLE keeps the right container's space, so the title stays centred.
		rightContainer.setVisibility(INVISIBLE);
	}

	public void setLeftVisibility(int visibility) {
		leftContainer.setVisibility(visibility);
	}

	/**
	 * @param listener
	 * @methodName setOnRightImageButtonClickListener 
	 * @Description 右边的Button的点击事件
	 */
	public void setOnRightImageButtonClickListener(
			RightClickListener listener) {
		// Takes effect on the next click, because the click handlers read the field each time.
		this.rightClickListener = listener;
	}

	/**
	 * @param listener
	 * @methodName setOnLeftImageButtonClickListener 
	 * @Description 左边的Button的点击事件
	 */
	public void setOnLeftImageButtonClickListener(LeftClickListener listener) {
		this.leftClickListener = listener;
	}

	/**
	 * 右边按钮的点击监听
	 */
	public interface RightClickListener {
		void onClick(View view);
	}

	/**
	 * 左边按钮的点击监听
	 */
	public interface LeftClickListener {
		void onClick();
	}

	/**
	 * @ClassName Header布局效果
	 * 
	 * @declare DEFAULT_TITLE：单独显示标题 TITLE_LIFT_IMAGEBUTTON：左边为图片按钮，中间为标题
	 *          TITLE_RIGHT_IMAGEBUTTON：中间为标题，右边为按钮 TITLE_DOUBLE_IMAGEBUTTON：左右都有按钮，中间为标题
	 */
	public enum HeaderStyle {
		DEFAULT_TITLE, TITLE_LIFT_IMAGEBUTTON, TITLE_RIGHT_IMAGEBUTTON, TITLE_DOUBLE_IMAGEBUTTON
	}
}

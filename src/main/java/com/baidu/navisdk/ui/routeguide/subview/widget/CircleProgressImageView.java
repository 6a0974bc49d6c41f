/*
 * Draws a circular progress indicator over the image: a grey full circle when the view has no
 * background, then a translucent secondary arc, then the primary arc on top, and optional centred
 * text. Layout attributes set the fill or stroke style, the colours and the margin on a shared
 * CircleProgressPaints, whose bounds onSizeChanged recomputes and onDraw reads. The setters clamp
 * progress values to [0, maxProgress] and invalidate the view. ProgressAnimator advances progress
 * from a Timer by posting messages to a Handler, so setProgress runs on the handler's thread
 * rather than the timer thread.
 */
package com.baidu.navisdk.ui.routeguide.subview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.util.jar.JarUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 带环形进度的ImageView。
 */
public class CircleProgressImageView extends ImageView {
	// 圆环Paints
	private CircleProgressPaints paints;
	// 进度条当前进度[0,maxProgress]
	private int progress;
	// 进度条第二进度[0,maxProgress]
	private int secondaryProgress;
	// 最大值
	private int maxProgress;
	// 控件背景
	private Drawable backgroundDrawable;
	// 进度动画
	private ProgressAnimator animator;

	private String text;

	public CircleProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initState must run first, because the attribute reads below write into the paints it
		// creates; its maxProgress of 100 is then replaced by the attribute, which also defaults
		// to 100.
		this.initState();
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressImageView);
		this.maxProgress = array.getInteger(R.styleable.CircleProgressImageView_maxProgress, 100);
		boolean bFill = array.getBoolean(R.styleable.CircleProgressImageView_fill, true);
		// Stroke width only reaches the paints when not filled; updateBounds then insets by half
		// the stroke.
		int paintWidth = (int) array.getDimension(R.styleable.CircleProgressImageView_strokeWidth, 10.0f);
		this.paints.setFill(bFill);
		if (!bFill) {
			this.paints.setStrokeWidth(paintWidth);
		}
		// The colour goes to the progress paint and, at reduced alpha, to the secondary paint; the
		// background paint stays grey.
		int paintColor = array.getColor(R.styleable.CircleProgressImageView_color, Color.RED);
		this.paints.setColor(paintColor);
		// When non-zero, updateBounds uses this margin in place of the view's padding.
		this.paints.margin = (int) array.getDimension(R.styleable.CircleProgressImageView_margin, 0.0f);
		int textColor = array.getColor(R.styleable.CircleProgressImageView_textColor, Color.BLACK);
		this.paints.setTextColor(textColor);
		
		array.recycle();
	}

	/**
	 * 初始状态
	 */
	private void initState() {
		this.paints = new CircleProgressPaints();
		this.animator = new ProgressAnimator();

		this.maxProgress = 100;
		this.progress = 0;
		this.secondaryProgress = 0;
		this.text = "";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.ImageView#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		// 默认宽高度设置
		this.backgroundDrawable = this.getBackground();
		if (this.backgroundDrawable != null) {
			width = this.backgroundDrawable.getMinimumWidth();
			height = this.backgroundDrawable.getMinimumHeight();
		}
		this.setMeasuredDimension(this.resolveSize(width, widthMeasureSpec), this.resolveSize(width, heightMeasureSpec));
	}

	/**
	 * The animator's timer thread ends with the view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		animator.timer.cancel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.ImageView#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		paints.updateBounds(w, h);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 背景
		if (this.backgroundDrawable == null) {
			// With filled true the arcs are drawn as wedges to the centre, otherwise as stroked
			// rings; a sweep of 360 gives a full circle.
			canvas.drawArc(this.paints.bounds, 0, 360, this.paints.filled, this.paints.backgroundPaint);
		}
		// 第二进度
		float subRate = (float) this.secondaryProgress / this.maxProgress;
		float subSweep = 360 * subRate;
		canvas.drawArc(this.paints.bounds, this.paints.startAngle, subSweep, this.paints.filled, this.paints.secondaryPaint);
		// 当前进度
		float rate = (float) this.progress / this.maxProgress;
		float sweep = 360 * rate;
		canvas.drawArc(this.paints.bounds, this.paints.startAngle, sweep, this.paints.filled, this.paints.progressPaint);
		// 文字
		this.drawText(canvas);
	}

	/**
	 * 进度条动画类
	 * 
	 */
	class ProgressAnimator {
		// 是否在播放
		public boolean running = false;
		// 自己的辅助类
		public AnimationTask task;
		public Timer timer = new Timer();
		private long lastTime;
		// 停止时恢复的最大进度
		public int resetValue = 0;
		// 刷新频率 = 50
		public int interval = 50;

		// 当前动画进度
		public float currentProgress = 0;

		/**
		 * Runs on the Timer's thread and only posts message 16, so the progress update itself
		 * happens in handleMessage on the Handler's thread.
		 */
		class AnimationTask extends TimerTask {
			ProgressAnimator owner;

			@Override
			public void run() {
				Message msg = owner.handler.obtainMessage(16);
				msg.sendToTarget();
			}
		}

		// 处理
		public Handler handler = new Handler() {
			int step = 1;

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 16:
					// Messages still queued after stop are dropped here because running is false.
					if (!running) {
						return;
					}
					// Each tick adds step (1) to the float progress, and setProgress gets the
					// truncated int and clamps it; once the value reaches maxProgress the
					// animation stops, and both progress values are reset to 0.
					currentProgress += step;
					setProgress((int) currentProgress);
					lastTime = System.currentTimeMillis();
					if (currentProgress >= maxProgress) {
						ProgressAnimator.this.stop();
					}
					break;
				default:
					break;
				}
			}
		};

		/**
		 * 停止
		 */
		public synchronized void stop() {
			if (!running) {
				return;
			}
			// Clearing running first makes later handler messages return early; cancelling the
			// task stops the Timer from scheduling further runs.
			running = false;
			maxProgress = resetValue;
			setProgress(0);
			setSecondaryProgress(0);
			if (task != null) {
				task.cancel();
				task = null;
			}
		}

	}

	/**
	 * Grows the text size one pixel at a time from 1 and returns the first size whose measured
	 * width reaches maxWidth, leaving that size set on textPaint; the loop runs at least once, so
	 * a maxWidth of 0 or less yields 1.
	 */
	private int fitTextSize(String str, float maxWidth) {

		int size = 0;
		do {
			paints.textPaint.setTextSize(++size);
		} while (paints.textPaint.measureText(str) < maxWidth);

		return size;
	}

	private void drawText(Canvas canvas) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// Available width is the view width minus 12 dp; with density 2 and a width of 200 px, the
		// text grows until it spans about 176 px.
		fitTextSize(text, getWidth() - 12 * JarUtils.getResources().getDisplayMetrics().density);
		Rect textRect = new Rect();
		paints.textPaint.getTextBounds(text, 0, text.length(), textRect);
		// Baseline y is (view height + text height) / 2, which centres the glyph box vertically; x
		// is the horizontal centre, matching the paint's CENTER alignment.
		int height = Math.abs(textRect.bottom - textRect.top);
		canvas.drawText(text, (int) (getWidth() * 0.5), (int) ((getHeight() + height) * 0.5), paints.textPaint);
	}

	public void setText(String txt) {
		this.text = txt;
		invalidate();
	}

	public String getText() {
		return text;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.ImageView#setImageBitmap(android.graphics.Bitmap)
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.ImageView#setImageDrawable(android.graphics.drawable.Drawable)
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ImageView#setImageResource(int)
	 */
	public void setImageResource(int resId) {
		// Resolves the id through JarUtils.getResources() rather than the view's own context
		// resources, then goes through setImageDrawable.
		super.setImageDrawable(JarUtils.getResources().getDrawable(resId));
	}

	/**
	 * 设置当前进度 从[0,maxProgress] 当progress > maxProgress，将被设定为maxProgress 当progress
	 * 小于0将被设置为0
	 * 
	 * @param progress
	 *            进度值
	 */
	public synchronized void setProgress(int progress) {
		// Example: with maxProgress 100, 150 is stored as 100 and -5 as 0; invalidate then
		// schedules onDraw to redraw the arc.
		this.progress = progress;
		if (this.progress < 0) {
			this.progress = 0;
		}
		if (this.progress > this.maxProgress) {
			this.progress = this.maxProgress;
		}
		this.invalidate();
	}

	/**
	 * 当前进度 从[0,maxProgress]
	 * 
	 * @return 进度值
	 */
	public synchronized int getProgress() {
		return this.progress;
	}

	/**
	 * 当前第二进度
	 * 
	 * @param secondaryProgress
	 *            进度
	 */
	public synchronized void setSecondaryProgress(int secondaryProgress) {
		this.secondaryProgress = secondaryProgress;
		if (this.secondaryProgress < 0) {
			this.secondaryProgress = 0;
		}
		if (this.secondaryProgress > this.maxProgress) {
			this.secondaryProgress = this.maxProgress;
		}
		this.invalidate();
	}

	class CircleProgressPaints {
		// 进度条画笔
		public Paint progressPaint, secondaryPaint, backgroundPaint, textPaint;
		// 是否填充
		public boolean filled = true;
		// 状态
		public int strokeWidth, margin, color, startAngle, textColor;
		public RectF bounds = new RectF();

		CircleProgressPaints() {
			this.strokeWidth = 0;
			this.margin = 0;

			this.color = 0xFFFF0000;

			// -90 degrees puts the start at the top, since drawArc counts 0 at the 3 o'clock
			// position and sweeps clockwise.
			this.startAngle = -90;

			this.progressPaint = new Paint();
			this.progressPaint.setAntiAlias(true);
			this.progressPaint.setStyle(Style.FILL);
			this.progressPaint.setStrokeWidth(this.strokeWidth);
			this.progressPaint.setColor(this.color);

			this.secondaryPaint = new Paint();
			this.secondaryPaint.setAntiAlias(true);
			this.secondaryPaint.setStyle(Style.FILL);
			this.secondaryPaint.setStrokeWidth(this.strokeWidth);
			this.secondaryPaint.setColor(this.color);

			this.backgroundPaint = new Paint();
			this.backgroundPaint.setAntiAlias(true);
			this.backgroundPaint.setStyle(Style.FILL);
			this.backgroundPaint.setStrokeWidth(this.strokeWidth);
			this.backgroundPaint.setColor(Color.GRAY);

			this.textPaint = new Paint();
			this.textPaint.setAntiAlias(true);
			this.textPaint.setTextAlign(Align.CENTER);
			this.textPaint.setStyle(Style.FILL);
			this.textPaint.setStrokeWidth(this.strokeWidth);
			this.textPaint.setColor(Color.BLACK);
		}

		public void setStrokeWidth(int strokeWidth) {
			this.strokeWidth = strokeWidth;
			this.progressPaint.setStrokeWidth(strokeWidth);
			this.secondaryPaint.setStrokeWidth(strokeWidth);
			this.backgroundPaint.setStrokeWidth(strokeWidth);
		}

		public void setColor(int color) {
			this.progressPaint.setColor(color);
			// Keeps the RGB bits and replaces alpha with 0x66, so 0xFFFF0000 becomes 0x66FF0000, a
			// translucent version of the same colour.
			int secondaryColor = (0x66 << 24) | (color & 0x00FFFFFF);
			this.secondaryPaint.setColor(secondaryColor);
		}

		public void setTextColor(int color) {
			this.textColor = color;
			this.textPaint.setColor(this.textColor);
		}

		public void setFill(boolean fill) {
			this.filled = fill;
			if (this.filled) {
				this.progressPaint.setStyle(Style.FILL);
				this.secondaryPaint.setStyle(Style.FILL);
				this.backgroundPaint.setStyle(Style.FILL);
			} else {
				this.progressPaint.setStyle(Style.STROKE);
				this.secondaryPaint.setStyle(Style.STROKE);
				this.backgroundPaint.setStyle(Style.STROKE);
			}
		}

		public void updateBounds(int w, int h) {
			// Half the stroke is inset on each side so the stroke's outer edge stays inside the
			// view; with w 100, padding 4, strokeWidth 10 and margin 0 the bounds run from 9 to
			// 91, and an odd stroke width rounds down, 11 giving an inset of 5.
			if (this.margin != 0) {
				this.bounds.set(this.strokeWidth / 2 + this.margin, this.strokeWidth / 2 + this.margin, w - this.strokeWidth / 2 - this.margin, h - this.strokeWidth / 2
						- this.margin);
			} else {
				int sl = CircleProgressImageView.this.getPaddingLeft();
				int sr = CircleProgressImageView.this.getPaddingRight();
				int st = CircleProgressImageView.this.getPaddingTop();
				int sb = CircleProgressImageView.this.getPaddingBottom();
				this.bounds.set(sl + this.strokeWidth / 2, st + this.strokeWidth / 2, w - sr - this.strokeWidth / 2, h - sb - this.strokeWidth / 2);
			}
		}
	}
}

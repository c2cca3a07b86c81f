/*
 * Scrolls its children by moving an orthographic camera so that the actor holding keyboard focus
 * stays in view. scroll() and the distance-based methods only record a pending distance and
 * direction in the ScrollGroup fields scrollDistance and scrollOrientation. act() then calls
 * doScroll() each frame while more than 2 units remain, and doScroll() moves the camera by part of
 * what is left. When isRollBackDowning is set, a finished non-up scroll is followed by an up
 * scroll that brings the focused actor's parent back to the bottom margin. Both draw paths load
 * the camera's matrix into the batch, so everything is rendered in camera space.
 */
package com.drarorix.filehelper.ui.actors.pages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.drarorix.filehelper.ui.actors.ScrollGroup;
import com.drarorix.filehelper.utils.Axis;

/**
 * 支持左右上下滚动
 */
public class ScrollPage extends ScrollGroup {
	// 滚动的时候 校正量
	private float scrollAmend;
	/**
	 * Space kept above the focused item: added to its top edge in the up check of scroll(), and
	 * subtracted in rollBackByDistance() for down.
	 */
	private float itemMarginTop;
	/**
	 * Extra space kept above the focused item, used only by the up check in scroll().
	 */
	private float marginTop;
	/**
	 * Space kept below the focused item: added in the down check of scroll() and to the reverse
	 * distance in doScroll().
	 */
	private float marginBottom;
	private float defaultRollBackDis = 50f;

	public ScrollPage() {
		float w = Axis.DesWidth;
		float h = Axis.DesHeight;
		// The viewport is the design resolution from Axis, not the real screen size.
		camera = new OrthographicCamera(w, h);
		// Centring the camera on half the design size puts world (0,0) at the bottom-left corner
		// of the view.
		camera.position.set(w / 2f, h / 2f, 0);
		camera.project(new Vector3(Axis.DesWidth, Axis.DesHeight, 0));
		camera.update();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		camera.update();
		// Updating first means a camera move made in act() this frame is visible at once.
		batch.setProjectionMatrix(camera.combined);
		super.draw(batch, parentAlpha);
	}

	@Override
	protected void drawChildren(Batch batch, float parentAlpha) {
		camera.update();
		// Reloads the camera matrix right before the children draw, so they use its current view.
		batch.setProjectionMatrix(camera.combined);
		super.drawChildren(batch, parentAlpha);
	}

	public void doScroll() {
		// 每帧按剩余距离的比例滚动
		float rate = Gdx.graphics.getDeltaTime();
		// Each step is a fraction of the remaining distance, so scrolling slows as it nears the
		// end; for example 300 left, delta 0.016 and scrollSpeed 5 give a step of 24, leaving 276.
		float gap = scrollDistance * rate * scrollSpeed;
		// 步长过小时走完剩余距离,结束本次滚动
		if (gap <= 3) gap = scrollDistance;
		switch (scrollOrientation) {
			case left:
				camera.position.set(camera.position.x - gap, camera.position.y, camera.position.z);
				break;
			case right:
				// 行进相应的单位
				camera.position.set(camera.position.x + gap, camera.position.y, camera.position.z);
				break;
			case up:
				camera.position.set(camera.position.x, camera.position.y + gap, camera.position.z);
				break;
			case down:
				camera.position.set(camera.position.x, camera.position.y - gap, camera.position.z);
				break;
			default:
				break;
		}
		// Because gap is at most scrollDistance once it has been clamped, the remaining distance
		// does not go negative through a clamped step.
		scrollDistance -= gap;

		// 默认当成功的滚动了相应的量之后 把值设置为0
		// 精度控制， 免得频繁判定 isRollBackDowning
		if (scrollDistance <= 2) {
			// Snapping to 0 keeps act(), which scrolls only above 2, from calling doScroll() again
			// for leftovers.
			scrollDistance = 0;
			if (isRollBackDowning) {
				// 只要检测下是否需要进行回滚
				// 如果没有需要回滚的则 结束回滚检测 否则进行 回滚操作
				if (scrollOrientation == ScrollOrientation.up) {
					// An up scroll that finishes during roll-back ends the roll-back, so at most
					// one reverse scroll follows.
					isRollBackDowning = false;
					return;
				} else {
					// 得到焦点对应的 view
					Actor one = getStage().getKeyboardFocus();
					// 有可能当前 无焦点
					if (one == null) return;
					Actor parent = one.getParent();
					if (parent == null) return;
					
					Vector2 vec = new Vector2();
					// 得到单元格左下标的全局坐标
					parent.localToStageCoordinates(vec);
					// 与当前相机位置 作比较
					float sub = (screenHeight / 2 + vec.y) - camera.position.y;
					// 跟 单元格下边界进行 校正
					scrollDistance = Math.abs(sub) + getMarginBottom();
					// 调转滚动方向
					this.scrollOrientation = ScrollGroup.ScrollOrientation.up;
				}

			}
		}

	}

	// 根据焦点位置计算需要滚动的距离和方向
	@Override
	public void scroll(ScrollOrientation scrollOrientation) {
		// Locks on this page so that two scroll() calls cannot interleave their writes to the
		// distance and direction.
		synchronized (this) {
			// 得到焦点对应的 view
			Actor one = getStage().getKeyboardFocus();
			// With no focused actor there is nothing to bring into view, so any pending scroll is
			// left unchanged.
			if(one == null) return;
			// 得到单元格左下标的全局坐标
			Vector2 vec = new Vector2();
			one.localToStageCoordinates(vec);
			// 记录触发的有效滚动
			boolean ok = false;
			float distance = 0;
			switch (scrollOrientation) {
				case left:
					// Left and right leave ok false, so no horizontal scroll is recorded.
					break;
				case right:
					break;
				case up:
					// 检测焦点 上边界 是否 已经超出了视口 之上
					float going = vec.y + one.getHeight() + itemMarginTop + marginTop;
					float graphicHight = going - screenHeight / 2;
					// Measures how far the focus top, with both margins, sits above camera y plus
					// half of screenHeight; e.g. y 600, height 100, margins 10 and 20,
					// screenHeight 720 and camera y 360 give 730 - 360 - 360 = 10.
					float subAfter = graphicHight - camera.position.y;
					// 只有 高出屏幕 那么才需要滚动
					if (subAfter > 0) {
						distance = subAfter;
						ok = true;
					}
					break;
				case down:
					float pos = vec.y + marginBottom;
					// 找到和屏幕 Y 轴 0 点的距离 看是不是小于0 ，如果小于0 则需要滚动
					float sub = pos + screenHeight / 2 - camera.position.y;
					if (sub < 0) {
						ok = true;
					}
					// 离屏幕 左下标角多远
					sub = Math.abs(vec.y + screenHeight / 2 - camera.position.y);
					distance = sub;
					break;
				default:
					break;
			}
			if (ok) {
				// 记录滚动的 距离 和方向
				scrollDistance = distance + this.scrollAmend;
				this.scrollOrientation = scrollOrientation;
			}
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// The threshold of 2 matches the snap in doScroll(), so an idle page skips the call.
		if (scrollDistance > 2) {
			doScroll();
		}
	}

	public float getItemMarginTop() {
		return itemMarginTop;
	}

	public void setItemMarginTop(float itemMarginTop) {
		this.itemMarginTop = itemMarginTop;
	}

	public float getScrollAmend() {
		return scrollAmend;
	}

	public void setScrollAmend(float scrollAmend) {
		this.scrollAmend = scrollAmend;
	}

	public float getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(float marginTop) {
		this.marginTop = marginTop;
	}

	public float getDefaultRollBackDis() {
		return defaultRollBackDis;
	}

	public void setDefaultRollBackDis(float defaultRollBackDis) {
		this.defaultRollBackDis = defaultRollBackDis;
	}

	@Override
	public void rollBack(ScrollOrientation scrollOrientation) {

	}

	@Override
	public void rollBackByDistance(float distance, ScrollOrientation scrollOrientation) {
		super.rollBackByDistance(distance, scrollOrientation);
		switch (scrollOrientation) {
			case up:
				// Up adds scrollAmend; e.g. distance 100 with scrollAmend 5 records 105.
				scrollDistance = distance + scrollAmend;
				this.scrollOrientation = scrollOrientation;

				break;

			case down:
				// Down takes off both itemMarginTop and scrollAmend; e.g. 100 - 10 - 5 = 85. A
				// result of 2 or less is never scrolled by act().
				scrollDistance = distance - itemMarginTop - scrollAmend;
				this.scrollOrientation = scrollOrientation;
				break;
			case left:
				break;
			case right:
				break;
		}
	}

	@Override
	public void scrollByDistance(ScrollOrientation scrollOrientation, int distance) {
		super.scrollByDistance(scrollOrientation, distance);
		// Unlike scroll(), no scrollAmend or margin is applied; the given distance is used as it
		// is.
		scrollDistance = distance;
		this.scrollOrientation = scrollOrientation;
	}

	public float getMarginBottom() {
		return marginBottom;
	}

	public void setMarginBottom(float marginBottom) {
		this.marginBottom = marginBottom;
	}
}

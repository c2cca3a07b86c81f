/*
 * Abstract D-pad dispatcher plus a geometric focus search shared by the screens' key handlers.
 * handle() maps a key-down code to one of the abstract direction, ok or back methods, and
 * keyUpHandler() passes every key-up except BACK to onKeyUp; both report the key as consumed.
 * leftOf, rightOf, aboveOf and downOf look only at siblings in me's parent. They return the name
 * of the nearest named sibling in that direction whose span overlaps me's by at least half of
 * either one, or null. DownKeyHandler calls them when an actor has no cached next-focus name.
 */
package com.drarorix.filehelper.ui;

import android.view.KeyEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;
import com.drarorix.filehelper.ui.actors.BaseActor;
import com.drarorix.filehelper.utils.Tool;

import java.util.Iterator;

public abstract class KeyHandler {
	protected BaseScreen mScreen;
	public KeyHandler(BaseScreen screen) {
		this.mScreen = screen;
	}
	public boolean keyUpHandler(int key) {
		// BACK key-ups are consumed without reaching onKeyUp.
		switch (key) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			onKeyUp(key);
		}
		return true;
	}

	public boolean handle(int key)  {
		// Any exception from a subclass action is swallowed, and true is returned either way, so
		// callers always see the key as handled.
		try {
			switch (key) {
			case KeyEvent.KEYCODE_BACK:
				back();
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				up();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				down();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				left();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				right();
				break;
			// CENTER and ENTER both run ok(); codes not listed are ignored but still reported as
			// handled.
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				ok();
				break;
			}
		} catch (Exception e) {
			return true;
		}
		return true;
	}
	protected abstract void back();
	protected abstract void onKeyUp(int key);
	protected abstract void up();

	protected abstract void down();

	protected abstract void left();

	protected abstract void right();

	protected abstract void ok();
	/**
	 * 寻找左边元素
	 */
	public  String leftOf(Actor me){
		if (me == null){
			return null;
		}
		//坐标系转换
		Vector2 mePos = new Vector2();
		// Maps me's local point (0,0) into parent coordinates, which is its lower-left corner when
		// it is unrotated and unscaled, so it can be compared with the siblings' positions.
		me.localToParentCoordinates(mePos);

		float myW = me.getWidth();
		float myH = me.getHeight();
		// me must have a parent Group here.
		Group group=me.getParent();
		SnapshotArray<Actor>lists=group.getChildren();  //同层的actor
		float minXLeft=Float.MAX_VALUE;
		float maxAreaLeft = 0; //最大的线重叠部份
		float minY = Float.MAX_VALUE;  //设定y最小值
		String name = null;
		Iterator<Actor> mIterator2 =lists.iterator();
		while ( mIterator2.hasNext()){
			Actor actor=mIterator2.next();  //每个同层的actor的坐标系
			// Unnamed siblings are skipped because the result is a name for findActor.
			if (me.equals(actor) || actor.getName() == null ){
				continue;
			}

			// This reads me's enabled flag, not the sibling's: when me is a disabled BaseActor
			// every sibling is skipped and null is returned.
			if (me instanceof BaseActor){   //当前ui是否可用
				boolean enable = ((BaseActor)me).isEnable();
				if (!enable){
					continue;
				}
			}
			Vector2 actorPos = new Vector2();
			actor.localToParentCoordinates(actorPos);  //同层的actor的位置
			float actorW = actor.getWidth();
			float actorH = actor.getHeight();
			// xDiff >= 0 keeps siblings whose left edge is at or left of me's, including ones at
			// exactly the same x.
			float xDiff = mePos.x -actorPos.x;
			if (xDiff >=0){
				if (Tool.checkLine(mePos.y, myH, actorPos.y, actorH)){
					//在左边有重叠部份 ，比较y
					float areaLeft = Tool.lineCloss(mePos.y,myH,actorPos.y,actorH); //获取线的重叠部份
					// The smallest horizontal distance wins; on an exact tie, a lower y or a
					// larger overlap replaces the current pick. A candidate is accepted only if
					// the overlap reported by Tool.lineCloss is at least half its own height or
					// half of me's. Example: me at x=300, height 100; A at x=100, height 100,
					// overlap 80 gives xDiff 200 and is taken; B at x=250, height 100, overlap 30
					// is nearer, but 30 < 50, so A stays.
					if ((xDiff < minXLeft) || (xDiff == minXLeft && (actorPos.y < minY ||  areaLeft >maxAreaLeft))){
						//左上靠拢
						if (areaLeft >= actorH/2 || areaLeft >=myH/2){
							minXLeft=xDiff;
							maxAreaLeft=areaLeft;
							minY=actorPos.y;
							name=actor.getName();
						}
					}

				}
			}

		}
		// null when no sibling passes every test.
		return name;
	}
	/**
	 * 寻找右边元素
	 */
	public  String rightOf(Actor me){
		if (me == null){
			return null;
		}
		//坐标系转换
		Vector2 mePos = new Vector2();
		me.localToParentCoordinates(mePos);

		float myW = me.getWidth();
		float myH = me.getHeight();
		Group group=me.getParent();
		SnapshotArray<Actor>lists=group.getChildren();  //同层的actor
		float minXRight=Float.MAX_VALUE;
		float maxAreaRight=0; //最大的线重叠部份
		float minY=Float.MAX_VALUE;  //设定y最小值
		String name=null;
		Iterator<Actor> mIterator1 =lists.iterator();
		while ( mIterator1.hasNext()){
			Actor actor=mIterator1.next();  //每个同层的actor的坐标系
			if (me.equals(actor) || actor.getName() == null){
				continue;
			}
			if (me instanceof BaseActor){   //当前ui是否可用
				boolean enable = ((BaseActor) me).isEnable();
				if (!enable){
					continue;
				}
			}
			Vector2 actorPos = new Vector2();
			actor.localToParentCoordinates(actorPos);  //同层的actor的位置
			float actorW = actor.getWidth();
			float actorH = actor.getHeight();
			// Mirror of leftOf: siblings whose left edge is at or right of me's qualify, and the
			// same nearest-first rule with the half-overlap test chooses among them.
			float xDiff = actorPos.x -mePos.x;
			if (xDiff >=0){
				if (Tool.checkLine(mePos.y,myH,actorPos.y,actorH)){
					//在右边有重叠部份 ，比较y
					float areaRight = Tool.lineCloss(mePos.y,myH,actorPos.y,actorH); //获取线的重叠部份
					if ((xDiff < minXRight) || (xDiff == minXRight && (actorPos.y < minY ||  areaRight >maxAreaRight))){
                         //左上靠拢
						if (areaRight >= actorH/2 || areaRight >=myH/2){
							minXRight=xDiff;
							maxAreaRight=areaRight;
							minY=actorPos.y;
							name=actor.getName();
						}
					}

				}
			}

		}
		return name;
	}
	/**
	 * 向上寻找对象
	 */
	public String aboveOf(Actor me){
		if (me == null){
			return null;
		}
		//坐标系转换
		Vector2 mePos = new Vector2();
		me.localToParentCoordinates(mePos);

		float myW = me.getWidth();
		float myH = me.getHeight();
		Group group=me.getParent();
		SnapshotArray<Actor>lists=group.getChildren();  //同层的actor
		float minYUp=Float.MAX_VALUE;
		float maxAreaUp=0; //最大的线重叠部份
		float minX=Float.MAX_VALUE;  //设定x最小值
		String name=null;
		Iterator<Actor> mIterator2 =lists.iterator();
		while ( mIterator2.hasNext()){
			Actor actor=mIterator2.next();  //每个同层的actor的坐标系
			if (me.equals(actor) || actor.getName() == null){
				continue;
			}
			if (me instanceof BaseActor){   //当前ui是否可用
				boolean enable = ((BaseActor) me).isEnable();
				if (!enable){
					continue;
				}
			}
			Vector2 actorPos = new Vector2();
			actor.localToParentCoordinates(actorPos);  //同层的actor的位置
			float actorW = actor.getWidth();
			float actorH = actor.getHeight();
			// Vertical search: siblings whose y is no greater than me's qualify, horizontal spans
			// are compared instead of vertical ones, and ties prefer a smaller x or a larger
			// overlap.
			float ydiff = mePos.y -actorPos.y;
			if (ydiff >=0){
				if (Tool.checkLine(mePos.x,myW,actorPos.x,actorW)){
					//在上边有重叠部份 ，比较x
					float areaUp = Tool.lineCloss(mePos.x,myW,actorPos.x,actorW); //获取线的重叠部份

					if ((ydiff < minYUp) || (ydiff == minYUp && (actorPos.x < minX ||  areaUp >maxAreaUp))){
						//左上靠拢
						if (areaUp >= actorW/2 || areaUp >=myW/2){
							minYUp=ydiff;
							maxAreaUp=areaUp;
							minX=actorPos.x;
							name=actor.getName();
						}

					}

				}
			}

		}
		return name;

	}
	/**
	 * 向下寻找对象
	 */
	public String downOf(Actor me){
		if (me == null){
			return null;
		}
		//坐标系转换
		Vector2 mePos = new Vector2();
		me.localToParentCoordinates(mePos);

		float myW = me.getWidth();
		float myH = me.getHeight();
		Group group=me.getParent();
		SnapshotArray<Actor>lists=group.getChildren();  //同层的actor
		float minYUp=Float.MAX_VALUE;
		float maxAreaUp=0; //最大的线重叠部份
		float minX=Float.MAX_VALUE;  //设定x最小值
		String name=null;
		Iterator<Actor> mIterator2 =lists.iterator();
		while ( mIterator2.hasNext()){
			Actor actor=mIterator2.next();  //每个同层的actor的坐标系
			if (me.equals(actor) || actor.getName() == null){
				continue;
			}
			if (me instanceof BaseActor){   //当前ui是否可用
				boolean enable = ((BaseActor) me).isEnable();
				if (!enable){
					continue;
				}
			}
			Vector2 actorPos = new Vector2();
			actor.localToParentCoordinates(actorPos);  //同层的actor的位置
			float actorW = actor.getWidth();
			float actorH = actor.getHeight();
			// Opposite of aboveOf: siblings whose y is at least me's qualify, under the same
			// overlap and tie rules.
			float ydiff = actorPos.y -mePos.y ;
			if (ydiff >=0){
				if (Tool.checkLine(mePos.x,myW,actorPos.x,actorW)){
					//在下边有重叠部份 ，比较x
					float areaUp = Tool.lineCloss(mePos.x,myW,actorPos.x,actorW); //获取线的重叠部份

					if ((ydiff < minYUp) || (ydiff == minYUp && (actorPos.x < minX ||  areaUp >maxAreaUp))){
						//左上靠拢
						if (areaUp >= actorW/2 || areaUp >=myW/2){
							minYUp=ydiff;
							maxAreaUp=areaUp;
							minX=actorPos.x;
							name=actor.getName();
						}

					}

				}
			}

		}
		return name;

	}

}

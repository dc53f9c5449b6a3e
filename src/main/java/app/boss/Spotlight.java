/*
 * Spotlight that slides horizontally within [minX, maxX], wandering toward random points at 100 to
 * 200 px/s or chasing a target actor. Each frame it drags three segment actors by the same step.
 * Two setMinX calls set the range, then layout, which needs a world, places the light and creates
 * the segments. flip must precede layout for the segments to lean the mirrored way.
 */
package app.boss;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import app.event.ActionListener;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class Spotlight extends PhysicsActor {
  private float startX;
  private float minX;
  private float maxX;
  private float targetX;
  private float speed;
  private PhysicsActor target;
  public int index;
  private boolean scaledFlipped = false;
  private Image lightImage;

  private ActionListener targetListener = new ActionListener() {
    @Override
    protected void onAction(int action, Actor source) {
      // Action 2 from the target ends the chase and returns to wandering.
      if (action == 2) {
        target.removeListener(targetListener);
        setTarget(null);
      }
    }
  };

  private Array segments = new Array();

  public Spotlight(int index) {
    this.index = index;

    setSize(207.0f + 108.0f, 32);
    ignoreCollision = true;
    setHeld(true);

    lightImage = PocongGame.createImage("spotlight");
    setImage(lightImage);

    cullPadding = 500;

    imageShiftX = 60;
    imageShiftY = lightImage.getHeight() / 2 - 65;

    fadeSpeed = 5.0f;
  }

  private void pickTarget() {
    targetX = MathUtils.random(minX, maxX);
    speed = MathUtils.random(100.0f, 200.0f);
    if (targetX < getX()) { speed *= -1.0f; }
  }

  @Override
  public void onFrame(float delta) {
    super.onFrame(delta);

    if (target != null) {
      float hstep = target.getX() - getX();
      // While chasing, speed is five times the gap: a 40 px gap gives 200 px/s.
      speed = hstep * 5.0f;
    } else {
      // Once the light passes targetX, the gap's sign no longer matches speed, so a new point is
      // drawn. For example, at x 310 with targetX 300 and speed +150 it re-picks.
      if (targetX - getX() > 0) {
        if (this.speed < 0) { pickTarget(); }
      } else {
        if (this.speed > 0) { pickTarget(); }
      }
    }

    float step = speed * delta;
    moveBy(step, 0);

    for (Iterator i = segments.iterator(); i.hasNext();) {
      PhysicsActor seg = (PhysicsActor) i.next();
      seg.moveBy(step, 0);
    }
  }

  public boolean isFlipped() {
    return scaledFlipped;
  }

  public void flip() {
    if (scaledFlipped) return;
    scaledFlipped = true;
    setScaleX(-1);
  }

  /**
   * The first call only stores minX while both bounds are 0; the second sorts the pair. Calling 50
   * then 400, or 400 then 50, both give minX 50 and maxX 400.
   */
  public void setMinX(float minX) {
    if (this.minX == 0 && this.maxX == 0) {
      this.minX = minX;
      return;
    }

    if (minX > this.minX) {
      this.maxX = minX;
    } else {
      this.maxX = this.minX;
      this.minX = minX;
    }
  }

  public void setTarget(PhysicsActor target) {
    this.target = target;
    if (target == null) {
      pickTarget();
      return;
    }

    target.addListener(targetListener);
  }

  public void layout() {
    // Shrinks the range by half the width on each side before choosing a random position inside
    // it.
    minX += getWidth() / 2;
    maxX -= getWidth() / 2;

    setX(MathUtils.random(minX, maxX));
    startX = getX();

    Vector2 v = new Vector2(75, 0);
    if (getScaleX() < 0) {
      v.rotate(117.34f);
    } else {
      v.rotate(62.66f);
    }

    // Three segments, each 20 px narrower than the last, placed 75 px apart along a direction
    // tilted 62.66°, or 117.34° when flipped.
    for (int i = 1; i < 4; i++) {
      SpotlightSegment seg = new SpotlightSegment();
      seg.owner = this;
      seg.ignoreCollision = true;
      seg.setHeld(true);
      seg.setSize(getWidth() - i * 20, 32);
      seg.setX(getX() + v.x * i);
      seg.setY(getY() + v.y * i);
      worldScreen.addToWorld(seg);
      segments.add(seg);
    }

    pickTarget();
  }

  public static class SpotlightConfig {
    public boolean enabled = false;
    public int kind;
    public float startValue;
    public float endValue;
  }

  public static class SpotlightSegment extends PhysicsActor {
    public Spotlight owner;
  }
}

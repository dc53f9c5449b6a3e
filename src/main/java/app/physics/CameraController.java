package app.physics;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A camera controller that follows the follow target,
 * manages movement and/or zoom,
 * and contains the camera to be given to viewport.
 * Note that by default this does not move the camera
 * until update is called, which should happen during act() of the stage.
 * You can use {@link #snapTo(PhysicsActor) snapTo} to avoid this,
 * or you may set {@link #followSpeed} to a higher value.
 */
public class CameraController {
	/**
	 * Actor whose x position drives the zoom while {@link #zooming} is set.
	 */
	private Actor zoomActor = new Actor();
	
	private boolean zooming = false;
	
	private Actor target;
	private float offsetX = 0;
	private float offsetY = 0;
	private boolean zoomOnApproach = false;
	
	/**
	 * The bounds of the area to prevent the camera from scrolling past,
	 * if present, otherwise null.
	 * (The camera will at most be barely touching the area,
	 * i.e., the camera may touch but not move past the bounds.)
	 */
	private Rectangle bounds;
	
	/**
	 * Returns whether the position changed. It always returns false when no bounds are set.
	 */
	public boolean clampToBounds() {
		if (bounds == null) return false;
		
		boolean changed = false;
		// These edges come from the position before any clamp in this call.
		float camRight = this.camera.position.x + this.camera.zoom * this.camera.viewportWidth/2;
		float camTop = this.camera.position.y + this.camera.zoom * this.camera.viewportHeight/2;
		float camBottom = this.camera.position.y - this.camera.zoom * this.camera.viewportHeight/2;
		//clamp X
		if (camera.position.x - this.camera.zoom*this.camera.viewportWidth/2 - this.bounds.x < 0) {
			this.camera.position.x = this.bounds.x + this.camera.zoom*this.camera.viewportWidth/2;
			changed = true;

		}	
		// The right clamp applies only when the view is narrower than the bounds.
		if (this.camera.zoom * this.camera.viewportWidth < this.bounds.width && this.bounds.x + this.bounds.width-camRight < 0) {
			this.camera.position.x = this.bounds.x + this.bounds.width - this.camera.viewportWidth*this.camera.zoom/2;
			changed = true;
		}
		
		//clamp Y
		if (camBottom - this.bounds.y < 0) {
			this.camera.position.y = this.bounds.y + this.camera.zoom*this.camera.viewportHeight/2;
			changed = true;
		}
		// This runs after the bottom clamp, so it wins when both apply. It returns at once,
		// skipping the changed flag.
		if (this.camera.zoom * this.camera.viewportHeight < this.bounds.height && this.bounds.y + this.bounds.height - camTop < 0) {
			this.camera.position.y = this.bounds.y + this.bounds.height - this.camera.zoom*this.camera.viewportHeight/2;
			return true;
		}
		return changed;
	}

	public OrthographicCamera camera;

	/**
	 * Sets this to follow the given actor.
	 * @param leader the actor to follow
	 */
	public void setTarget(final Actor leader) {
		follow(leader, 0, 0);
	}
	
	/**
	 * Sets the target with an offset,
	 * such as for horizontal scrolling.
	 * @param newTarget the target to follow
	 * @param offsetX the x relative to the target to follow
	 * @param offsetY the y relative to the target to follow
	 */
	public void follow(final Actor newTarget, final float offsetX, final float offsetY) {
		this.target = newTarget;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
	
	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}
	
	public CameraController(final OrthographicCamera pCamera) {
		camera = pCamera;
		// Defaults are maxSpeed 1000 per update and a dead zone of 5 units.
		this.velocity = new Vector2(1,1);
		this.maxSpeed = 1000;
		this.deadZone = 5;
	}
	
	/**
	 * The smallest zoom value the camera zooms in to.
	 */
	private float minZoom = 1f;
	
	private boolean paused = false;
	
	private float zoomRadius = 100f;
	
	private void adjustZoom(final float delta) {	
		float radiusSq = WorldScreen.distanceSquared(this.camera.position.x, this.camera.position.y, this.target.getX(), this.target.getY());
		
		if (radiusSq < this.zoomRadius * this.zoomRadius)
		//zoom in
		{

			if (this.camera.zoom > this.minZoom) {
				// Shrinks zoom by about 20% of itself per second, stopping at minZoom.
				this.camera.zoom -= this.camera.zoom*0.2*delta;
				if (this.camera.zoom <= this.minZoom) {
					this.camera.zoom = this.minZoom;
				}
			}
			return;
		} else {
			// The zoom rate grows with the squared distance over the zoom-scaled radius, capped at
			// 5. For example, distance 200, zoomRadius 100 and zoom 1 give 0.4*40000/10000 = 1.6.
			float zoom = (0.4f*radiusSq)/(zoomRadius * this.camera.zoom * zoomRadius * this.camera.zoom);
			
			if (zoom > 5) {zoom = 5;}
			// Zooms out beyond zoomRadius*zoom and zooms in within 0.7 of it. Between the two
			// there is a band with no change.
			if (radiusSq > this.zoomRadius * this.zoomRadius * this.camera.zoom*this.camera.zoom) {
				
				this.camera.zoom += zoom*delta;
				
				// Zooming out is capped at 100.
				if (this.camera.zoom > 100) {
					this.camera.zoom = 100;
				}
			}
			
			if (radiusSq < this.zoomRadius * (0.7 * 0.7) * this.zoomRadius * this.camera.zoom * this.camera.zoom) {
				this.camera.zoom -= zoom*delta;
			}
		}
	}
	
	/**
	 * Returns the height of the view in WorldUnits,
	 * accounting for zoom.
	 * @return the visible height
	 */
	public float getViewHeight() {
		return this.camera.viewportHeight*this.camera.zoom;
	}
	/**
	 * Returns the width of the view in WorldUnits,
	 * accounting for zoom.
	 * @return the visible width
	 */
	public float getViewWidth() {
		return this.camera.viewportWidth*this.camera.zoom;
	}
	public float getLeft() {
		return this.camera.position.x - this.camera.viewportWidth*this.camera.zoom / 2;
	}
	public float getRight() {
		return this.camera.position.x + this.camera.viewportWidth*this.camera.zoom / 2;
	}
	public float getBottom() {
		return this.camera.position.y - this.camera.viewportHeight*this.camera.zoom / 2;
	}
	public float getTop() {
		return this.camera.position.y + this.camera.viewportHeight*this.camera.zoom / 2;
	}
	
	public Rectangle getBounds() {return this.bounds;}
	public float getZoom() {return this.camera.zoom;}
	
	public void setPosition(float x, float y) {
		this.camera.position.x = x;
		this.camera.position.y = y;
		this.clampToBounds();
	}
	
	/**
	 * Moves the camera to the position of the given body.
	 * Note that the camera clamps to bounds.
	 * @param me the body to center on
	 */
	public void snapTo(PhysicsActor me) {
		this.setPosition(me.getX(), me.getY());
	}
	
	/**
	 * Sets the bounds for the camera,
	 * which will prevent moving past this rectangle.
	 * @param newBounds
	 */
	public void setBounds(final Rectangle newBounds) {
		this.bounds = newBounds;
	}
	
	/**
	 * Sets the camera zoom and the minimum zoom it can get.
	 * @param newZoom
	 */
	public void setZoom(float newZoom) {
		this.camera.zoom = newZoom;
		this.minZoom = newZoom;
	}
	
	/**
	 * The base movement multiplier for how quickly the camera moves towards the target.
	 */
	private float followSpeed = 6;
	public void setFollowSpeed(float followSpeed) {
		this.followSpeed = followSpeed;
	}
	
	private Vector2 velocity;
	private float maxSpeed;
	/**
	 * The range from the target position
	 * within which the camera will not scroll to center.
	 */
	private float deadZone;
	
	public void update(final float delta) {
		
		if (zooming) {
			this.zoomActor.act(delta);
			// setZoom also moves minZoom, so the animated value becomes the new floor.
			this.setZoom(zoomActor.getX());
			this.clampToBounds();
			// Zooming ends once zoomActor has no actions left.
			if (zoomActor.getActions().size == 0) {
				this.zooming = false;
			}
		}
		if (this.target != null) {
			if (this.paused == false) {
				float x = this.camera.position.x;
				float y = this.camera.position.y;
				float desiredX = this.target.getX() + this.offsetX;
				float desiredY = this.target.getY() + this.offsetY;
				float targetDistanceSq = WorldScreen.distanceSquared(x, y, desiredX, desiredY);
				float deadZoneRadiusSq = this.deadZone * this.deadZone;
				// The camera moves only when it is outside the dead zone. The step is followSpeed
				// * sqrt(dist² - deadZone²) * delta. For example, at 105 units away with deadZone
				// 5 and followSpeed 6: sqrt(11000) ≈ 104.9, and at delta 1/60 that is about 10.5
				// units.
				if (targetDistanceSq - deadZoneRadiusSq >= 0) {
					float distance = followSpeed * (float) (Math.sqrt(targetDistanceSq - deadZoneRadiusSq) * delta);
					velocity.x = desiredX - x;
					velocity.y = desiredY - y;
					if ( distance > this.maxSpeed) {
						distance = this.maxSpeed;
					}	
					// A step under 0.1 returns early, so zoom and clampToBounds are also skipped
					// for this frame.
					if ((distance > 0) && (distance < 0.1) || (distance < 0) && (distance > -0.1)) {
						//too small to move; skip this frame
						return;
					}
					// Keeps the direction to the desired point but sets its length to the step,
					// which is capped at maxSpeed.
					velocity.nor().scl(distance);
					this.camera.position.x += velocity.x;
					this.camera.position.y += velocity.y;
					if (zoomOnApproach) {
						if (this.camera.zoom > this.minZoom) {
							this.camera.zoom -= this.camera.zoom*0.5*delta;
							if (this.camera.zoom < this.minZoom) {
								this.camera.zoom = this.minZoom;
							}
						}
						adjustZoom( delta);
					}
					this.clampToBounds();
				}
			}
		}
	}
}

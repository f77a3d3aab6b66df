/*
 * A scene2d actor that draws a texture region, or a frame of its animation, and follows the Box2D
 * body it may carry. On each act it copies the body's position and angle. CollisionListener tells
 * actors apart by name, and the input and collision code read and set the active flag.
 */
package com.renriza;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Draws a region, or the frame of its animation at stateTime. With a body it follows that body
 * at 32 pixels per meter, the body at the actor's centre.
 */
final class BodyActor extends Actor {

    /**
     * Set by SceneLoader when the JSON item has a body. The body's user data points back to this
     * actor, which is how CollisionListener reaches the actor's name.
     */
    Body body;
    TextureRegion region;
    Animation<TextureRegion> animation;
    /**
     * Grows by delta in every act and is never reset in this class, so draw picks the animation
     * frame from the total time lived.
     */
    float stateTime;
    /**
     * The man's throw is under way; on a sensor, it is armed for the ball of the current throw.
     */
    boolean active;

    BodyActor(String name) {
        setName(name);
    }

    /**
     * Sized from the region.
     */
    BodyActor(String name, float x, float y, TextureRegion region) {
        this(name);
        this.region = region;
        setPosition(x, y);
        if (region != null) {
            setSize(region.getRegionWidth(), region.getRegionHeight());
        }
    }

    final void setAlpha(float alpha) {
        getColor().a = alpha;
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        stateTime += delta;
        if (body != null) {
            // The body position is the centre in meters. Times 32 gives pixels, and taking off
            // half the size gives the lower left corner: a 64x64 actor on a body at (10, 5) goes
            // to (288, 128).
            setPosition(body.getPosition().x * 32f - getWidth() * 0.5f, body.getPosition().y * 32f - getHeight() * 0.5f);
            // SceneLoader puts the origin at the centre, so the image turns about the body's
            // position.
            setRotation(body.getAngle() * MathUtils.radiansToDegrees);
        }
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        // An animation, when set, takes the place of region.
        TextureRegion frame = animation != null ? animation.getKeyFrame(stateTime) : region;
        if (frame != null) {
            Color color = getColor();
            // Multiplying by parentAlpha lets a fading parent fade this actor too.
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
            batch.draw(frame, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        }
    }
}

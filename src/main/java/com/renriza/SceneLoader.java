/*
 * Turns a scene's JSON into BodyActors. init must run after the textures are loaded and before
 * load, because images are looked up in the map it fills. load walks one key's list: it sizes each
 * actor from its image or from w and h, gives it a Box2D body in MainGame.world when the item has
 * body, and hooks buttons to MainGame.controlListener. Positions convert at 32 pixels per meter,
 * with the body at the actor's centre as BodyActor expects.
 */
package com.renriza;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Builds actors and bodies from a scene's JSON. Each key holds a list of objects:
 * name (the key when left out), image or w and h, x and y of the lower left corner in pixels, and
 * for a body its type ("StaticBody", "KinematicBody" or "DynamicBody") with either circle, or
 * shapes as boxes [x, y, w, h] within the actor (none when left out); sensor, density and
 * restitution are optional.
 */
final class SceneLoader {

    /**
     * Keyed by the asset file name, which is what a JSON image names.
     */
    private static ObjectMap<String, TextureRegion> regions;

    private SceneLoader() {
    }

    /**
     * Makes a region of every texture that the asset manager holds.
     */
    static void init() {
        regions = new ObjectMap<>();
        for (String name : MainGame.assets.getAssetNames()) {
            if (MainGame.assets.getAssetType(name) == Texture.class) {
                regions.put(name, new TextureRegion(MainGame.assets.get(name, Texture.class)));
            }
        }
    }

    static Array<BodyActor> load(String key, JsonValue scene, Group parent) {
        Array<BodyActor> actors = new Array<>();
        for (JsonValue item = scene.get(key).child; item != null; item = item.next) {
            // Without a matching region the actor starts at size 0, so such an item needs w and h.
            BodyActor actor = new BodyActor(item.getString("name", key), item.getFloat("x"), item.getFloat("y"), regions.get(item.getString("image", "")));
            // w and h override the image size, each one separately. This must come before addBody,
            // which reads the size.
            actor.setSize(item.getFloat("w", actor.getWidth()), item.getFloat("h", actor.getHeight()));
            if (item.has("body")) {
                addBody(actor, item);
            }
            if (actor.getName().startsWith("btn")) {
                actor.addListener(MainGame.controlListener);
            }
            parent.addActor(actor);
            actors.add(actor);
        }
        return actors;
    }

    /**
     * The group is named after its key and stays hidden until the game shows it.
     */
    static Group loadGroup(String key, JsonValue scene, Group parent) {
        Group group = new Group();
        group.setName(key);
        group.setVisible(false);
        parent.addActor(group);
        // Loaded into the group, the children are shown or hidden with it.
        load(key, scene, group);
        return group;
    }

    private static void addBody(BodyActor actor, JsonValue item) {
        float width = actor.getWidth();
        float height = actor.getHeight();
        BodyDef bodyDef = new BodyDef();
        // valueOf throws IllegalArgumentException for any name other than the three BodyType
        // constants.
        bodyDef.type = BodyDef.BodyType.valueOf(item.getString("body"));
        bodyDef.position.set((actor.getX() + width * 0.5f) / 32f, (actor.getY() + height * 0.5f) / 32f);
        actor.body = MainGame.world.createBody(bodyDef);
        actor.body.setUserData(actor);
        // The origin at the centre makes BodyActor's rotation turn the image about the body's
        // position.
        actor.setOrigin(width * 0.5f, height * 0.5f);
        FixtureDef fixtureDef = new FixtureDef();
        // One FixtureDef serves every shape of the item, so sensor, density and restitution apply
        // to them all.
        fixtureDef.isSensor = item.getBoolean("sensor", false);
        fixtureDef.density = item.getFloat("density", 1f);
        fixtureDef.restitution = item.getFloat("restitution", 0f);
        if (item.getBoolean("circle", false)) {
            CircleShape circle = new CircleShape();
            // The radius in meters is half the width over 32: a 64 px ball gets 1 m.
            circle.setRadius(width / 64f);
            addFixture(actor, fixtureDef, circle);
            return;
        }
        // An item with neither circle nor shapes gets a body with no fixture.
        for (JsonValue shape = item.getChild("shapes"); shape != null; shape = shape.next) {
            float[] box = shape.asFloatArray();
            PolygonShape polygon = new PolygonShape();
            // setAsBox takes half sizes, so w over 64, centred relative to the body's centre. In a
            // 256x128 actor, the box [0, 0, 32, 128] is 0.5 by 2 m half size, centred at (-3.5,
            // 0).
            polygon.setAsBox(box[2] / 64f, box[3] / 64f, new Vector2((box[0] + box[2] * 0.5f - width * 0.5f) / 32f, (box[1] + box[3] * 0.5f - height * 0.5f) / 32f), 0);
            addFixture(actor, fixtureDef, polygon);
        }
    }

    private static void addFixture(BodyActor actor, FixtureDef fixtureDef, Shape shape) {
        fixtureDef.shape = shape;
        actor.body.createFixture(fixtureDef);
        // createFixture is done with the shape, so each shape is disposed right after it.
        shape.dispose();
    }
}

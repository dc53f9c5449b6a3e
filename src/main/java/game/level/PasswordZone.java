/*
 * A map level whose keypad prompt compares typed digits with the saved secret code and, on a
 * match, removes every prompt and calls close on the stored gate. Each "password" map object adds
 * a PasswordPrompt, and loadLevel passes the prompts to addToWorld again, then picks the gate from
 * the world's bodies. The prompt's KeypadDialog shows its keypad at dialog index 2, checks the
 * entry at index 3 and fires action 1001 on success, which the prompt's listener turns into the
 * gate call. Each KeypadButton fires GameEvent 0, which the dialog's digit listener uses to append
 * its digit.
 */
package game.level;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.PocongGame;
import app.core.UiUtils;
import app.event.ActionListener;
import app.event.GameEvent;
import app.physics.PhysicsActor;
import app.ui.dialog.ConversationDialog;

/**
 * A level whose gate opens once the keypad entry matches the saved password.
 */
public class PasswordZone extends MapLevel {
    private Gate gate;

    public PasswordZone(int stage, int tileWidth, int tileHeight) {
        super(stage, tileWidth, tileHeight);
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();

        for (PhysicsActor actor : getActors()) {
            if (actor instanceof PasswordPrompt) {
                addToWorld(actor);
            }
        }

        // `gate` ends up as the last Gate among the world's bodies. The map needs at least one
        // gate, or the success handler has no gate to open.
        for (PhysicsActor actor : getWorld().getBodies()) {
            if (actor instanceof Gate) {
                gate = (Gate) actor;
            }
        }
    }

    @Override
    protected void onUnknownObject(MapObject object) {
        super.onUnknownObject(object);

        Rectangle rect = null;
        if (object instanceof RectangleMapObject) {
            rect = ((RectangleMapObject) object).getRectangle();
        }
        String name = object.getName();

        // Placed at the rectangle's horizontal midpoint, half the prompt's height above its
        // bottom; as with the other branches, rect must be non-null here.
        if (name.equals("password")) {
            // show password prompt
            PasswordPrompt actor = new PasswordPrompt();
            actor.setPosition(rect.x + rect.width / 2, rect.y + actor.getHeight() / 2);
            addToWorld(actor);
        }
    }

    /**
     * A hint overlay that stays held, ignores collisions and uses a KeypadDialog in place of its
     * usual dialog; init is overridden as a no-op, so HintOverlay's own setup there does not run.
     */
    private class PasswordPrompt extends HintOverlay {
        public PasswordPrompt() {
            super(0);
            ignoreCollision = true;
            setHeld(true);

            dialog = new KeypadDialog(
                            PocongGame.createImage("hero_head"),
                            PocongGame.createImage("gate_lock_box2")
            );
            // Three lines per language: the first asks for the code, and the two blank ones give
            // the dialog later steps at which advance shows the keypad and then judges the entry.
            dialog.addLine(1, "Masukkan passwordnya", true);
            dialog.addLine(1, "", true);
            dialog.addLine(1, "", true);

            dialog.addLine(2, "Masukkan passwordnya", true);
            dialog.addLine(2, "", true);
            dialog.addLine(2, "", true);

            dialog.addLine(0, "Enter the password", true);
            dialog.addLine(0, "", true);
            dialog.addLine(0, "", true);

            dialog.addListener(new ActionListener() {
                @Override
                protected void onAction(int id, Actor a) {
                    // On success every prompt in the level is scheduled for removal, then close is
                    // called on the gate chosen in loadLevel, which must be non-null by then.
                    if (id == 1001) {
                        // remove prompts
                        for (PhysicsActor actor : PasswordZone.this.getActors()) {
                            if (actor instanceof PasswordPrompt) {
                                PasswordZone.this.removeActorLater(actor);
                            }
                        }
                        gate.close();
                    }
                }
            });
        }

        @Override
        protected void init() {
        }
    }

    private class KeypadDialog extends ConversationDialog {
        /**
         * Built once and attached to the dialog only while input is expected; advance and reset
         * detach it again.
         */
        private Group panel = new Group();
        private Label display;

        public KeypadDialog(Image avatar, Image subAvatar) {
            super(avatar, subAvatar);

            panel.setTransform(false);
            panel.setSize(490, 240);
            // A nine-patch with 20-pixel borders, stretched to 220 wide by the panel's height and
            // aligned to the panel's right edge.
            NinePatch keypadBg = new NinePatch(PocongGame.findRegion("pass_bg"), 20, 20, 20, 20);
            Actor background = new Image(keypadBg);
            background.setSize(220, panel.getHeight());
            panel.addActor(background);
            background.setPosition(panel.getWidth() - background.getWidth(), 0);

            // add keypad
            Table table = new Table();
            table.defaults().pad(0, 9, 5, 9);
            KeypadButton keydigit;
            // Digits 1–9 fill three rows of three, with a row break after every third digit;
            // backspace and 0 then share the fourth row.
            for (int digit = 1; digit <= 9; ++digit) {
                keydigit = new KeypadButton(digit);
                table.add(keydigit);
                keydigit.addListener(digitListener);
                if (digit % 3 == 0) {
                    table.row();
                }
            }

            KeypadButton button;
            // backspace button
            button = new KeypadButton(-1);
            button.setText("x");
            table.add(button);
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    String previousText = display.getText().toString();
                    if (previousText.length() > 0) {
                        String newText = previousText.substring(0, previousText.length() - 1);
                        display.setText(newText);
                    }
                }
            });

            KeypadButton zeroButton = new KeypadButton(0);
            table.add(zeroButton);
            zeroButton.addListener(digitListener);
            table.pack();
            panel.addActor(table);
            // Set after pack has fixed the table's size: right-aligned 10 units in from the panel
            // edge and 10 units above the bottom.
            table.setX(panel.getWidth() - table.getWidth() - 10F);
            table.setY(10F);

            // add input display
            NinePatch inputBg = new NinePatch(PocongGame.findRegion("pass_btn_bg"), 12, 12, 12, 12);
            Actor inputBgActor = new Image(inputBg);
            inputBgActor.setWidth(220);
            panel.addActor(inputBgActor);
            inputBgActor.setX(20F);
            inputBgActor.setY(panel.getHeight() - inputBgActor.getHeight() - 10F);
            // Created with six placeholder characters so its measured size can centre the label in
            // the input box, then cleared; alignment 1 keeps later text centred within that size.
            display = UiUtils.createLabel("000000", PocongGame.font36, new Color(0xffffffff));
            panel.addActor(display);
            display.setX(inputBgActor.getX() + (inputBgActor.getWidth() - display.getWidth()) / 2F);
            display.setY(inputBgActor.getY() + (inputBgActor.getHeight() - display.getHeight()) / 2F);
            display.setAlignment(1);
            display.setText("");
        }

        private void showPanel() {
            addActor(panel);
            // The right edge sits 60 units inside the balloon's right edge, and the panel sits 40
            // units above the balloon's bottom.
            panel.setX(balloon.getRight() - panel.getWidth() - 60);
            panel.setY(balloon.getY() + 40);
        }

        @Override
        protected void advance() {
            super.advance();
            // Tested after super.advance has updated currentIndex: at 2 the keypad appears, and at
            // 3 it is detached and the entry is judged.
            if (currentIndex == 2) {
                showPanel();
            } else if (currentIndex == 3) {
                panel.remove();

                String inputText = display.getText().toString();
                // A blank entry is rejected at once; otherwise the typed digits must equal
                // getSecretCode exactly, and digitListener caps entries at five digits.
                if (!inputText.isEmpty() && inputText.equals(PocongGame.saveData.getSecretCode())) {
                    // Languages 1 and 2 share the Indonesian text; an id outside 0–2 leaves the
                    // question text unchanged.
                    if (PocongGame.localizer.getLanguage() == 1) {
                        setQuestion("BENAR !!!");
                    } else if (PocongGame.localizer.getLanguage() == 2) {
                        setQuestion("BENAR !!!");
                    } else if(PocongGame.localizer.getLanguage() == 0) {
                        setQuestion("CORRECT !!!");
                    }
                    // Event 1001 reaches the listener added in PasswordPrompt, which removes the
                    // prompts and calls close on the gate.
                    fire(new GameEvent(1001));
                } else {
                    if (PocongGame.localizer.getLanguage() == 1) {
                        setQuestion("Salah ...");
                    } else if (PocongGame.localizer.getLanguage() == 2) {
                        setQuestion("Salah ...");
                    } else if(PocongGame.localizer.getLanguage() == 0) {
                        setQuestion("Wrong ...");
                    }
                }
            }
        }

        @Override
        protected void reset() {
            // Hides the keypad and clears the entry, so each new conversation starts blank.
            super.reset();
            panel.remove();
            display.setText("");
        }

        private ActionListener digitListener = new ActionListener() {
            @Override
            protected void onAction(int id, Actor a) {
                int digit = ((KeypadButton) a).digit;
                String previousText = display.getText().toString();
                // Caps the entry at five characters, so a sixth digit press is ignored; backspace
                // is the only way to shorten it.
                if (previousText.length() == 5) {
                    return;
                }
                // Concatenating the int appends its decimal digit: "12" plus 3 gives "123".
                String text = previousText + digit;
                display.setText(text);
            }
        };
    }

    /**
     * A digit key made of an image button with a centred label that ignores touches, so clicks
     * reach the button. The button then fires GameEvent 0 from this group to listeners such as
     * digitListener.
     */
    private class KeypadButton extends Group {
        public int digit;
        private ImageButton background;
        private final Label label;

        /** Creates a keypad push button for the specified digit */
        public KeypadButton(int digit) {
            this.digit = digit;
            background = PocongGame.createImageButton("pass_btn_bg");
            addActor(background);
            setSize(background.getWidth(), background.getHeight());

            label = UiUtils.createLabel(digit + "", PocongGame.font28, new Color(0xffffffff));
            addActor(label);
            label.setX((getWidth() - label.getWidth()) / 2);
            label.setY((getHeight() - label.getHeight()) / 2);
            label.setTouchable(Touchable.disabled);

            setTouchable(Touchable.childrenOnly);

            background.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    fire(new GameEvent(0));
                }
            });
        }

        /**
         * Relabels the key, as done for backspace; pack resizes the label to its new text before
         * it is recentred horizontally.
         */
        public void setText(String text) {
            label.setText(text);
            label.pack();
            label.setX((getWidth() - label.getWidth()) / 2);
        }
    }

}

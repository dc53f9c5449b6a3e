/*
 * Builds a read-only page from the save data: a centred title from the first entry of the snapshot
 * description, then one kill-count line per enemy kind. It changes nothing and reports only the
 * back action through the listener.
 */
package app.progress;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.PocongGame;
import app.core.BaseScreen;
import app.core.UiUtils;
import app.ui.dialog.PopupPanel;

/**
 * The hunter's diary from the map's paper button: where the player stands and how many of each
 * enemy kind were hunted (the kill counts levels save per kind). The back button, BACK or ESCAPE
 * send listener code 1.
 */
public class DiaryScreen extends BaseScreen {
    private static final String[] KIND_NAMES = { "Pocong", "Walker", "Kunti" };

    @Override
    protected void buildScreen() {
        addBackgroundActor(PocongGame.getBackground(), true, false, 10);

        PopupPanel page = new PopupPanel(512, 382);
        addMainActor(page);
        center(page);

        // The title sits 90 below the page top, and the rows step down 60 each, to 150, 210 and
        // 270 below it.
        float y = page.getTop() - 90;
        Label title = UiUtils.createLabel(PocongGame.saveData.getSnapshotDescription()[0], PocongGame.font30, new Color(0x444021ff));
        addMainActor(title);
        title.setPosition(page.getX() + (page.getWidth() - title.getWidth()) / 2, y);

        Actor enemyIcon = PocongGame.createImage("out/enemy_icon");
        addMainActor(enemyIcon);
        // Placed so the icon's top edge meets the first row's y, which is top minus 150; its own y
        // is that minus its height.
        enemyIcon.setPosition(page.getX() + 70, y - 60 - enemyIcon.getHeight());
        for (int kind = 1; kind <= 3; kind++) {
            y -= 60;
            // Kinds run from 1 to 3, so KIND_NAMES is read at kind - 1 while getKills takes the
            // kind itself.
            Label row = UiUtils.createLabel(KIND_NAMES[kind - 1] + " : " + PocongGame.saveData.getKills(kind), PocongGame.font30, new Color(0x444021ff));
            addMainActor(row);
            row.setPosition(enemyIcon.getRight() + 30, y);
        }

        Actor btnBack = PocongGame.createImageButton("out/back_btn");
        addFrontActor(btnBack);
        btnBack.setX(20);
        // The back button sits 20 from the left and 10 below the stage top, in the front layer
        // above the page.
        btnBack.setY(getStageHeight() - btnBack.getHeight() - 10);
        btnBack.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                back();
            }
        });
    }

    private void back() {
        PocongGame.soundPlayer.play("button.ogg");
        notifyListener(1);
    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
            back();
        }
        // The key still goes on to BaseScreen after back.
        return super.keyDown(keycode);
    }
}

package game.level;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.assets.PocongGame;
import app.event.ActionListener;

/**
 * Read button of a stupidity test: the game pauses behind the test's purchase dialog. Closing it
 * resumes; trying spends the ticket and takes the test out of the level.
 */
public class StupidityTestListener extends ActionListener {
    private final BaseLevel level;

    public StupidityTestListener(BaseLevel level) {
        this.level = level;
    }

    @Override
    protected void onAction(int type, Actor source) {
        if (type != 1) {
            return;
        }
        final StupidityTest test = (StupidityTest) source;
        final StupidityTest.PurchaseDialog dialog = new StupidityTest.PurchaseDialog(PocongGame.localizer.getText(29), 1);
        level.addFrontActor(dialog);
        level.pauseGame(false);
        dialog.addListener(new ActionListener() {
            @Override
            protected void onAction(int type, Actor source) {
                level.removeActor(dialog);
                level.resumeGame();
                if (type == 2) {
                    PocongGame.saveData.addTickets(-1);
                    level.removeActorLater(test);
                }
            }
        });
    }
}

/*
 * Replaces the listeners of the first AnnouncementPanel on the map so that activating it shows its
 * text in a modal dialog. The game is paused while the dialog is up. Dismissing the dialog resumes
 * play, closes the right gate, switches from boss music to normal music and plays a sound.
 */
package game.level;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import app.event.ActionListener;
import app.ui.dialog.AnnouncementDialog;

public class DialogStage extends BossLevel2 {
	private AnnouncementPanel textLabel;
	
	private ActionListener textListener= new ActionListener() {
		protected void onAction(int payload, Actor source) {
			if (source instanceof AnnouncementPanel) {
				AnnouncementPanel t= (AnnouncementPanel) source;
				showMessage(t.getText());
			}
		}
	};

	public DialogStage(int id) {
		super(id);
	}
	
	/**
	 * Takes the first AnnouncementPanel on the map and replaces its listeners, so tapping it opens the
	 * announcement.
	 */
	@Override
	protected void loadLevel() {
		super.loadLevel();
		
		for (PhysicsActor a:this.getActors()) {
			if (a instanceof AnnouncementPanel) {
				textLabel= (AnnouncementPanel) a;
				break;
			}
		}
		
		// clearListeners drops whatever the panel reacted to before, so only textListener responds
		// afterwards.
		textLabel.clearListeners();
		textLabel.addListener(textListener);
	}

	@Override
	protected void showMessage(String text) {
		// The game is paused before the dialog is added; only the dialog's own listener resumes
		// it.
		pauseGame(false);
		final AnnouncementDialog dialog= new AnnouncementDialog(getStageWidth(), getStageHeight(), text);
		addFrontActor(dialog);
		dialog.addListener(new ActionListener() {
			protected void onAction(int payload, Actor source) {
				removeActor(dialog);
				resumeGame();
				rightGate.close();
				playNormalMusic(true);
				playBossMusic(false);
				PocongGame.soundPlayer.play("boo.mp3");
			}
		});
	}

}

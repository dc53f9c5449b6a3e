package game.level;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.assets.GameContext;
import app.physics.PhysicsActor;
import app.event.ActionListener;
import app.ui.dialog.AnnouncementDialog;

public class DialogStage extends Level {
	private TextButton2 textLabel;
	
	private ActionListener textListener= new ActionListener() {
		protected void onAction(int payload, Actor source) {
			if (source instanceof TextButton2) {
				TextButton2 t= (TextButton2) source;
				showMessage(t.getText());
			}
		}
	};

	public DialogStage(int id) {
		super(id);
	}
	
	/**
	 * Takes the first TextButton2 on the map and replaces its listeners, so tapping it opens the
	 * announcement.
	 */
	@Override
	protected void loadLevel() {
		super.loadLevel();
		
		for (PhysicsActor a:this.getActors()) {
			if (a instanceof TextButton2) {
				textLabel= (TextButton2) a;
				break;
			}
		}
		
		textLabel.clearListeners();
		textLabel.addListener(textListener);
	}

	@Override
	protected void showMessage(String text) {
		pauseGame(false);
		final AnnouncementDialog dialog= new AnnouncementDialog(getStageWidth(), getStageHeight(), text);
		addFrontActor(dialog);
		// Closing the dialog resumes play, opens the right gate, switches from boss music to
		// normal music and plays a sound.
		dialog.addListener(new ActionListener() {
			protected void onAction(int payload, Actor source) {
				removeActor(dialog);
				resumeGame();
				rightGate.activate();
				playNormalMusic(true);
				playBossMusic(false);
				GameContext.soundPlayer.play("boo.mp3");
			}
		});
	}

}

/*
 * NPC whose conversation can end in a clickable list of questions. The constructor replaces the
 * inherited dialog with a ChoiceDialog. If setChoices has given that dialog questions,
 * finishConversation lists them instead of closing; otherwise the dialog finishes as usual. A
 * click copies the chosen question and its answer into the NPC's fields, where getChoice and
 * getReply read them, then removes the labels and closes the dialog.
 */
package game.level;

import app.assets.PocongGame;
import app.core.UiUtils;
import app.ui.dialog.ConversationDialog;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

/**
 * An NPC to talk to. Its dialog is a ChoiceDialog: after its lines it lists the questions; the
 * picked one and its answer are kept, and the NPC fires 1001.
 */
public class ConversationNpc extends HintOverlay {
	/**
	 * Null until a question is clicked; each later click overwrites it.
	 */
	private String choice;
	private String reply;

	public ConversationNpc(int index) {
		super(index);
		ignoreCollision = true;
		setHeld(true);
		dialog = new ChoiceDialog();
	}

	@Override
	protected void init() {
		setSize(64, 128);
	}

	public String getChoice() {
		return choice;
	}

	public String getReply() {
		return reply;
	}

	public class ChoiceDialog extends ConversationDialog {
		private String[] questions;
		private String[] answers;
		private final Array labels = new Array();

		public ChoiceDialog() {
			super(PocongGame.createImage("hero_head"), null);
		}

		/**
		 * questions[i] is answered by answers[i].
		 */
		public void setChoices(String[] questions, String[] answers) {
			this.questions = questions;
			this.answers = answers;
		}

		/**
		 * After the last line the questions are listed, one under another; a click keeps the pair,
		 * fires 1001 from the NPC and closes.
		 */
		@Override
		protected void finishConversation() {
			if (questions == null) {
				super.finishConversation();
				return;
			}
			nextButton.setVisible(false);
			// The first label's top sits 60 below the balloon top, and each next label starts its
			// height plus 8 lower; labels 40 high give tops at -60 and -108 from the balloon top.
			float y = balloon.getTop() - 60;
			for (int i = 0; i < questions.length; i++) {
				// Copied into a final local so each listener keeps its own index.
				final int n = i;
				Label label = UiUtils.createLabel(questions[i], PocongGame.font36, new Color(0x000000FF));
				label.setPosition(balloon.getX() + 40, y - label.getHeight());
				y -= label.getHeight() + 8;
				label.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						choice = questions[n];
						reply = answers[n];
						// The labels are removed before closing, so a later finishConversation
						// does not add a second set on top of the first.
						for (Object o : labels) {
							((Label) o).remove();
						}
						labels.clear();
						emitEvent(1001);
						fireCloseEvent();
					}
				});
				addActor(label);
				labels.add(label);
			}
			// The question text is blanked, so only the listed choices show.
			questionLabel.setText("");
		}
	}
}

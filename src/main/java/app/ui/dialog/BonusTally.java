/*
 * Shows a level-completion dialog that counts two bonuses up frame by frame, then reveals the
 * total score and the resume button. start stores a base count and a second count worth ten points
 * each, and moves phase from -1 to 0. Each act call advances the count for the current phase, and
 * advancePhase switches the visible pieces as phase goes 0, 1, 2. The Scheduler, driven from act,
 * runs the delayed work of the popup (levels with a positive id only) and of doubleBonus. Clicks
 * leave the dialog as GameEvent 1 from the resume button and GameEvent 2 from the popup's OK
 * button.
 */
package app.ui.dialog;

import app.assets.PocongGame;
import app.core.Scheduler;
import app.core.UiUtils;
import app.event.GameEvent;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * A dialog that counts up the level bonus and shows the total score.
 */
public class BonusTally extends Dialog {
	private final int levelId;
	private final Image coinIcon;
	private final Image enemyIcon;
	private ImageButton resumeButton;
	private Label coinLabel;
	private Label enemyLabel;
	private Label totalLabel;
	private int bonusBase;
	private int bonusMultiplier;
	private int totalScore;
	/**
	 * -1 means counting has not started; start moves it to 0, and from phase 2 on act counts
	 * nothing.
	 */
	private int phase = -1;
	private Scheduler timer = new Scheduler(new Scheduler.TimerListener() {
		@Override
		public void onTimer(String id) {}
	});
	/**
	 * Frames left before the next count step; starting at 0 makes the first step fall on the first
	 * counting frame, and its value carries over from phase 0 into phase 1.
	 */
	private int tickCounter = 0;
	/**
	 * Steps counted so far in the current phase; advancePhase resets it to 0.
	 */
	private int hitCount = 0;

	/**
	 * New dialog.
	 *
	 * @param levelId level id of this level.
	 */
	public BonusTally(int levelId, float width, float height) {
		super(width, height);
		this.levelId = levelId;
        // init components
		coinIcon = PocongGame.createImage("coin_icon");
		addActor(coinIcon);
		// The coin row sits 100 px left of centre and 50 px above the vertical middle; the enemy
		// icon is right-aligned to it 70 px lower, and both labels start at the horizontal centre,
		// the enemy label 50 px under the coin label.
		coinIcon.setX(getWidth() / 2 - 100);
		coinIcon.setY(getHeight() / 2 - coinIcon.getHeight() / 2 + 50);
		coinIcon.setVisible(false);
		enemyIcon = PocongGame.createImage("out/enemy_icon");
		addActor(enemyIcon);
		enemyIcon.setX(coinIcon.getRight() - enemyIcon.getWidth());
		enemyIcon.setY(coinIcon.getY() - 70);
		enemyIcon.setVisible(false);
		coinLabel = UiUtils.createLabel("0000000", PocongGame.font40, new Color(0xcdcdcdff));
		addActor(coinLabel);
		coinLabel.setX(getWidth() / 2);
		coinLabel.setY(coinIcon.getY());
		coinLabel.setText("");
		enemyLabel = UiUtils.createLabel("000000", PocongGame.font40, new Color(0xcdcdcdff));
		addActor(enemyLabel);
		enemyLabel.setX(coinLabel.getX());
		enemyLabel.setY(coinLabel.getY() - 50);
		enemyLabel.setText("");
		totalLabel = UiUtils.createLabel("", PocongGame.font40, new Color(0xcdcdcdff));
		addActor(totalLabel);
	}

	private void showPopup() {
		final Image billBoard = new Image(PocongGame.findRegion("dk"));
		addActor(billBoard);
		billBoard.setX(getWidth() - 170);
		billBoard.setY(getHeight() - 260);
		billBoard.addAction(Actions.moveBy(-60, 0, 1.0f, Interpolation.sine));
		// The speech balloon and OK button appear once the one-second slide ends; inside this
		// lambda this is still the dialog, so OkListener receives the BonusTally itself.
		timer.schedule(1.0f, () -> {
			Label textLabel = UiUtils.createWrappedLabel(PocongGame.localizer.getString(50), PocongGame.font20, Color.BLACK, 150);
			textLabel.setX(billBoard.getRight() - 50);
			textLabel.setY(billBoard.getTop());
			Image labelBackground = new Image(new NinePatch(
					PocongGame.findRegion("rrect1"),
					18, 18, 18, 18));
			// The rounded background pads the wrapped text by 6 px on each side.
			labelBackground.setWidth(textLabel.getWidth() + 12);
			labelBackground.setHeight(textLabel.getHeight() + 12);
			labelBackground.setX(textLabel.getX() - 6);
			labelBackground.setY(textLabel.getY() - 6);
			Image balloonTip = new Image(PocongGame.findRegion("cck"));
			balloonTip.setX(labelBackground.getX());
			balloonTip.setY(labelBackground.getY() + 6, Align.top);
			// Background first, then tip, then text, so the text draws on top.
			addActor(labelBackground);
			addActor(balloonTip);
			addActor(textLabel);
			TextButton.TextButtonStyle oKButtonStyle = new TextButton.TextButtonStyle();
			oKButtonStyle.font = PocongGame.font40;
			oKButtonStyle.fontColor = Color.WHITE;
			oKButtonStyle.downFontColor = new Color(0xece589ff);
			TextButton okButton = new TextButton("OK", oKButtonStyle);
			okButton.setX(labelBackground.getX() + labelBackground.getWidth() / 2 + 10, Align.center);
			okButton.setY(labelBackground.getY() - 60);
			addActor(okButton);
			okButton.addListener(new OkListener(this, okButton, billBoard, balloonTip, labelBackground, textLabel));
		});
	}

	/**
	 * Phase 2 places the total label 20 px above the resume button, so init must already have
	 * created resumeButton.
	 */
	private void advancePhase() {
		phase += 1;
		hitCount = 0;
		if (phase == 0) {
			coinIcon.setVisible(true);
		} else if (phase == 1) {
			enemyIcon.setVisible(true);
		} else if (phase == 2) {
			totalLabel.setText("Total Score : " + totalScore);
			totalLabel.pack();
			// Centres the label horizontally after pack has sized it to the new text.
			totalLabel.setX((getWidth() - totalLabel.getWidth()) / 2);
			totalLabel.setY(resumeButton.getTop() + 20);
			resumeButton.setVisible(true);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Callbacks scheduled by showPopup and doubleBonus fire only while the dialog acts.
		timer.update(delta);
		if (phase == 0) {
			// A zero or negative base shows 0 and moves to phase 1 in the same frame; the second
			// count then starts on the next act call.
			if (bonusBase <= 0) {
				coinLabel.setText("0");
				advancePhase();
			} else {
				tickCounter -= 1;
				// Steps come every second frame: with bonusBase 3 they fall on frames 1, 3 and 5,
				// and frame 5 adds 3 to totalScore.
				if (tickCounter <= 0) {
					tickCounter = 2;
					hitCount += 1;
					coinLabel.setText(hitCount + " x 1 = " + hitCount);
					if (hitCount >= bonusBase) {
						totalScore += hitCount;
						advancePhase();
					}
				}
			}
		} else if (phase == 1) {
			// The same two-frame stepping at ten points a step; with base 3 and bonusMultiplier 2
			// the total becomes 3 + 20 = 23.
			if (bonusMultiplier > 0) {
				tickCounter -= 1;
				if (tickCounter <= 0) {
					tickCounter = 2;
					hitCount += 1;
					enemyLabel.setText(hitCount + " x 10 = " + hitCount * 10);
					if (hitCount >= bonusMultiplier) {
						totalScore += hitCount * 10;
						advancePhase();
					}
				}
			} else {
				enemyLabel.setText("0");
				advancePhase();
			}
		}
	}

	/**
	 * Doubles the base bonus after a short delay and saves the new total score.
	 */
	public void doubleBonus() {
		// Runs half a second later on the fields as they are then: base 30 and multiplier 2 give
		// base 60, total 80 and 30 coins added, the amount gained by doubling.
		timer.schedule(0.5f, () -> {
			int oldBonus = bonusBase;
			bonusBase += bonusBase;
			coinLabel.setText(bonusBase + " x 1 = " + bonusBase);
			totalScore = bonusBase + bonusMultiplier * 10;
			totalLabel.setText("Total Score : " + totalScore);
			PocongGame.saveData.addCoins(oldBonus);
			PocongGame.saveData.updateLevelScore(levelId, totalScore);
			PocongGame.soundPlayer.play("special.ogg");
		});
	}

	/**
	 * Start displaying bonus.
	 *
	 * @param bonusBase       base bonus points.
	 * @param bonusMultiplier count that is worth 10 points each.
	 */
	public void start(int bonusBase, int bonusMultiplier) {
		// Each call advances phase by one, so only a first call starts the coin count from phase
		// -1.
		this.bonusBase = bonusBase;
		this.bonusMultiplier = bonusMultiplier;
		advancePhase();
		if (levelId > 0) {
			showPopup();
		}
	}

	@Override
	protected void init() {
		setTitle("out/success");
        // init components
		addActor(resumeButton = PocongGame.createImageButton("out/resume_btn"));
		// The resume button sits 60 px above the bottom, centred, and stays hidden until phase 2
		// or showResumeButton.
		resumeButton.setY(60);
		resumeButton.setX(getWidth() / 2 - resumeButton.getWidth() / 2);
		buttons.add(resumeButton);
		resumeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// GameEvent 1 is fired from the dialog before the click sound plays.
				fire(new GameEvent(1));
                PocongGame.soundPlayer.play("button.ogg");
			}
		});
		resumeButton.setVisible(false);
	}

	/**
	 * display resume button.
	 */
	public void showResumeButton() {
		resumeButton.setVisible(true);
	}
}

/*
 * Game-over dialog that reports presses by firing GameEvent values up the actor tree rather than
 * acting on them. Quit fires 2, share fires 3 and the video button fires 4; retry fires 7 unless
 * allowRetry was called, in which case it opens a popup panel whose two buttons fire 1 or 5 and
 * which fires 6 as it opens. setPicture reveals the retry and quit buttons, which start hidden,
 * and disableContinue and showVideoOption rearrange them for other end states.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.assets.PocongGame;
import app.assets.TextButton2;
import app.core.UiUtils;
import app.event.GameEvent;

public class GameOverDialog extends Dialog {
	
	private ImageButton retryButton, shareButton;
	private ImageButton quitButton, videoButton;
	private Image picFrame, picture;
	/**
	 * Set by allowRetry and never cleared here, so every later retry press opens the panel.
	 */
	private boolean retryAllowed;
	private Label videoLabel;
	/**
	 * Replaced by a new panel on each showPanel call; onBackPressed checks its parent to know
	 * whether one is open.
	 */
	private PopupPanel panel;

	public GameOverDialog(float width, float height) {
		super(width, height);
	}
	
	private void hidePanel() {
		// Undoes the touch block set in showPanel so the dialog's own buttons respond again.
		retryButton.setTouchable(Touchable.enabled);
		quitButton.setTouchable(Touchable.enabled);
		panel.remove();
	}
	
	private void showPanel(int type) {
		// Blocks the dialog's own buttons while the panel covers them.
		retryButton.setTouchable(Touchable.disabled);
		quitButton.setTouchable(Touchable.disabled);
		
		panel = new PopupPanel(446, 302);
		// Align.center positions by the panel's middle rather than its corner, centring it on the
		// dialog.
		panel.setX(getWidth() / 2, Align.center);
		panel.setY(getHeight() / 2, Align.center);
		addActor(panel);
		
		Label title = UiUtils.createLabel(PocongGame.localizer.getString(51), PocongGame.font40, new Color(0x444021ff));
		title.setX(panel.getWidth() / 2, Align.center);
		title.setY(panel.getHeight() - 35, Align.top);
		panel.addActor(title);
		
		Actor icon = null;
		if (type == 1) {
			icon = PocongGame.createImage("food_icon");
		}
		
		panel.addActor(icon);
		icon.setX(panel.getWidth() / 2, Align.center);
		icon.setY(panel.getHeight() / 2, Align.center);
		
		Actor but = new TextButton2(PocongGame.localizer.getString(53));
		panel.addActor(but);
		// The two choices sit 42 pixels in from each side at the same height, the second
		// right-aligned.
		but.setX(42);
		but.setY(40);
		but.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				hidePanel();
				// The panel is removed before the event fires, so listeners see the dialog back in
				// its normal state.
				GameOverDialog.this.fire(new GameEvent(1));
			}
		});
		
		Actor videoBut = new TextButton2(PocongGame.localizer.getString(52));
		panel.addActor(videoBut);
		videoBut.setX(panel.getWidth() - 42, Align.right);
		videoBut.setY(but.getY());
		videoBut.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				hidePanel();
				GameOverDialog.this.fire(new GameEvent(5));
			}
		});
		
		icon = PocongGame.createImage("video_icon");
		panel.addActor(icon);
		icon.setScale(.6f);
		// The 0.6-scaled icon sits 10 pixels left of the video choice.
		icon.setX(videoBut.getX() - 10, Align.right);
		icon.setY(videoBut.getY());
		
		// Fired each time the panel opens, after all its content is added.
		GameOverDialog.this.fire(new GameEvent(6));
	}
	
	public void allowRetry() {
		retryAllowed = true;
	}
	
	/**
	 * With no lives left there is nothing to continue: retry is dropped and quit is centred. The
	 * removal outlasts setPicture, which only changes visibility.
	 */
	public void disableContinue() {
		if (retryButton.getParent() != null) {
			retryButton.remove();
		}
		quitButton.setX((getWidth() - quitButton.getWidth()) / 2);
	}
	
	/**
	 * BACK closes an open panel, or else quits as the quit button does.
	 */
	public void onBackPressed() {
		if (panel != null && panel.getParent() != null) {
			hidePanel();
		} else {
			fire(new GameEvent(2));
		}
	}
	
	public void setPicture(Image pic) {
		if (picture != null) {
			picture.remove();
			picture = null;
		}
		
		// Any call, even with null, makes retry and quit visible; they stay hidden from init until
		// then.
		retryButton.setVisible(true);
		quitButton.setVisible(true);
		
		if (pic == null) {
			picFrame.setVisible(false);
			shareButton.setVisible(false);
			return;
		}
		
		picFrame.setVisible(true);
		shareButton.setVisible(true);
		
		// Scales to a fixed width of 280 keeping the aspect ratio: a 560x400 picture becomes
		// 280x200, centred in the frame.
		float scale = 280 / pic.getWidth();
		pic.setSize(pic.getWidth() * scale, pic.getHeight() * scale);
		addActor(pic);
		pic.setX(picFrame.getX() + (picFrame.getWidth() - pic.getWidth()) / 2);
		pic.setY(picFrame.getY() + (picFrame.getHeight() - pic.getHeight()) / 2);
		picture = pic;
		
		// Removing and re-adding puts the share button last among the children, so it draws over
		// the picture.
		shareButton.remove();
		addActor(shareButton);
	}

	@Override
	protected void init() {
		setTitle("out/game_over");
		
		quitButton = PocongGame.createImageButton("out/quit_btn");
		addActor(quitButton);
		quitButton.setY(20);
		// Quit and retry sit 100 pixels either side of the centre line, quit to the left.
		quitButton.setX(getWidth() / 2 - quitButton.getWidth() - 100);
		buttons.add(quitButton);
		quitButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				fire(new GameEvent(2));
				PocongGame.soundPlayer.play("button.ogg");
			}
		});
		
		retryButton = PocongGame.createImageButton("out/retry_btn");
		addActor(retryButton);
		retryButton.setY(20);
		retryButton.setX(getWidth() / 2 + 100);
		buttons.add(retryButton);
		retryButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				PocongGame.soundPlayer.play("button.ogg");
				if (retryAllowed) {
					showPanel(1);
				} else {
					fire(new GameEvent(7));
				}
			}
		});
		
		picFrame = PocongGame.createImage("out/pic_frame");
		addActor(picFrame);
		picFrame.setX((getWidth() - picFrame.getWidth()) / 2);
		// Hangs directly under the title, so setTitle must run first.
		picFrame.setY(titleImage.getY() - picFrame.getHeight());
		
		shareButton = PocongGame.createImageButton("out/share_btn");
		addActor(shareButton);
		shareButton.setX((getWidth() - shareButton.getWidth()) / 2);
		shareButton.setY(picFrame.getY() - 30);
		shareButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				fire(new GameEvent(3));
			}
		});
		
		// Everything but the title starts hidden; setPicture or showVideoOption decides what
		// appears.
		picFrame.setVisible(false);
		shareButton.setVisible(false);
		retryButton.setVisible(false);
		quitButton.setVisible(false);
	}
	
	/**
	 * Built once with the dialog and attached only when the video button is first created.
	 */
	private ClickListener videoListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			GameOverDialog.this.fire(new GameEvent(4));
		}
	};
	
	public void showVideoOption() {
		// Hides the frame and share button but makes quit visible; retry is then removed outright.
		setPicture(null);
		
		if (retryButton.getParent() != null) {
			retryButton.remove();
		}
		
		quitButton.setY(40);
		quitButton.setX((getWidth() - quitButton.getWidth()) / 2);
		
		// The video button and its label are created on the first call only; later calls just
		// update their visibility.
		if (videoButton == null) {
			videoButton = PocongGame.createImageButton("video_icon2");
			addActor(videoButton);
			videoButton.setX((getWidth() - videoButton.getWidth()) / 2);
			videoButton.setY((getHeight() - videoButton.getHeight()) / 2 - 30);
			videoButton.addListener(videoListener);
			
			videoLabel = UiUtils.createLabel(PocongGame.localizer.getString(22), PocongGame.font50, new Color(0xfaed42ff));
			addActor(videoLabel);
			videoLabel.setX((getWidth() - videoLabel.getWidth()) / 2);
			videoLabel.setY(videoButton.getTop() + 3);
		}
		// Visibility follows PocongGame.isReady at the time of the call and is not rechecked
		// afterwards.
		if (PocongGame.isReady) {
			videoButton.setVisible(true);
			videoLabel.setVisible(true);
		} else {
			videoButton.setVisible(false);
			videoLabel.setVisible(false);
		}
	}
	
	public void raiseTitle() {
		// Moves the title so its top edge meets the dialog's top.
		titleImage.setY(getHeight(), Align.top);
	}
}

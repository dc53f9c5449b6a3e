/*
 * Shows a message on a board with a title image, with everything centered horizontally in the
 * dialog. A message whose wrapped height exceeds 276 is placed in a 500 by 280 scroll pane. A
 * click without a scroll pane fires GameEvent(1) at once. With a pane, each click scrolls 100
 * further until the end is reached, and the next click fires GameEvent(0).
 */
package app.ui.dialog;

import app.assets.PocongGame;
import app.core.UiUtils;
import app.event.GameEvent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class AnnouncementDialog extends Dialog {
  private final Label messageLabel;

  private ScrollPane scrollPane;

  public AnnouncementDialog(float width, float height, String message) {
    super(width, height);

    addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (scrollPane == null) {
          fire(new GameEvent(1));
        } else {
          // The scroll limit is label height minus pane height: for a 480-high label in the 280
          // pane it is 200, so clicks move 0 to 100 to 200 and the next click fires GameEvent(0).
          float maxScrollY = messageLabel.getHeight() - scrollPane.getHeight();
          if (scrollPane.getScrollY() >= maxScrollY) {
            fire(new GameEvent(0));
          } else {
            scrollPane.setScrollY(scrollPane.getScrollY() + 100);
          }
        }
      }
    });

    Actor board = PocongGame.createImage("announcement_board_big");
    addActor(board);
    board.setX((getWidth() - board.getWidth()) / 2);

    Actor title = PocongGame.createImage("announcement_big");
    addActor(title);
    title.setX((getWidth() - title.getWidth()) / 2);
    // The title sits 20 below the board's top edge.
    title.setY(board.getTop() - title.getHeight() - 20);

    // Markers become newlines before wrapping at width 500, and the height is set from the
    // preferred height so the 276 test below measures the full wrapped text.
    messageLabel = UiUtils.createLabel(
        expandLinebreaks(message), PocongGame.font40, new Color(0x3E240BFF));
    messageLabel.setWrap(true);
    messageLabel.setWidth(500);
    messageLabel.setHeight(messageLabel.getPrefHeight());
    addActor(messageLabel);
    messageLabel.setX((getWidth() - messageLabel.getWidth()) / 2);
    // The text starts 126 below the board top; the scroll pane below uses the same offset.
    messageLabel.setY(board.getTop() - messageLabel.getHeight() - 126);

    if (messageLabel.getHeight() > 276) {
      scrollPane = new ScrollPane(messageLabel);
      scrollPane.setSize(500, 280);
      addActor(scrollPane);
      scrollPane.setX((getWidth() - scrollPane.getWidth()) / 2);
      scrollPane.setY(board.getTop() - scrollPane.getHeight() - 126);
    }
  }

  private String expandLinebreaks(String message) {
    // The pattern has no regex metacharacters, so "A linebreak B" becomes "A\nB"; a "linebreak"
    // with no following space is left unchanged.
    return message.replaceAll("linebreak ", "\n");
  }

  @Override
  protected void init() {
    // empty
  }
}

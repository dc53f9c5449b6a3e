/*
 * Full-screen dialogue overlay that plays lines stored per language (0, 1, 2) and can end with a
 * question and two choice buttons. Adding it to a parent resets it to the first line, and each
 * next-button click shows the following line in the right-hand or left-hand balloon. When the
 * current language's lines run out, a question set for that language brings up the choices, and
 * otherwise the close event GameEvent(1) fires. Picking a choice fires GameEvent(2) or
 * GameEvent(3) and then the close event. Lines and choices must be added before the dialog is
 * attached, because attaching shows the first line.
 */
package app.ui.dialog;

import app.assets.PocongGame;
import app.core.BaseGame;
import app.core.UiUtils;
import app.event.GameEvent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

public class ConversationDialog extends Group {
  private String questionText0;
  private String firstChoiceText0;
  private String secondChoiceText0;
  private String questionText1;
  private String firstChoiceText1;
  private String secondChoiceText1;
  private String questionText2;
  private String firstChoiceText2;
  private String secondChoiceText2;
  private ChoiceButton firstChoice;
  private ChoiceButton secondChoice;
  /**
   * Index of the next line to show; advance uses it and then increments it, and setParent resets
   * it to 0.
   */
  protected int currentIndex = 0;
  /**
   * Set by the first setChoices call; the choice buttons exist only once it is true.
   */
  private boolean hasChoices = false;

  /**
   * Lines for languages 0, 1 and 2; each runs in parallel with the flag array of the same
   * language, and a true flag means the line uses the right-hand balloon.
   */
  private final Array lang0Texts;
  private final Array lang1Texts;
  private final Array lang2Texts;

  private Array lang0Flags;
  private Array lang1Flags;
  private Array lang2Flags;

  protected final Image balloon;
  protected final Image balloonLeft;
  protected final ImageButton nextButton;
  protected Label questionLabel;

  protected Image leftPortrait;
  protected Image rightPortrait;

  public ConversationDialog(Image questionImage, Image answerImage) {
    setTransform(false);

    // Covers the whole world area, so the background and layout are sized to the screen.
    setSize(BaseGame.getWorldWidth(), BaseGame.getWorldHeight());

    NinePatch ninePatch = new NinePatch(PocongGame.findRegion("dialog_bg"), 2, 2, 2, 2);
    Actor dialogBg = new Image(ninePatch);
    dialogBg.setSize(getWidth(), getHeight());
    addActor(dialogBg);

    lang0Texts = new Array<String>();
    lang1Texts = new Array<String>();
    lang2Texts = new Array<String>();

    lang0Flags = new Array<Boolean>();
    lang1Flags = new Array<Boolean>();
    lang2Flags = new Array<Boolean>();

    NinePatch questionBalloonNinePatch = new NinePatch(PocongGame.findRegion("conv_baloon"), 32, 75, 60, 32);
    balloon = new Image(questionBalloonNinePatch);
    // Both balloons are 560 by 296 and share one centered position; only one is visible at a time.
    balloon.setSize(560, 296);

    addActor(balloon);
    balloon.setX((getWidth()-balloon.getWidth())/2);
    balloon.setY((getHeight() - balloon.getHeight())/2);

    NinePatch answerBalloonNinePatch = new NinePatch(PocongGame.findRegion("conv_baloon_left"), 75, 32, 60, 32);
    balloonLeft = new Image(answerBalloonNinePatch);
    balloonLeft.setSize(560, 296);

    addActor(balloonLeft);
    balloonLeft.setX(balloon.getX());
    balloonLeft.setY(balloon.getY());

    // Label width is 560 - 37 - 89 = 434, keeping wrapped text inside the balloon's padding.
    float questionLabelWidth = balloon.getWidth() - 37 - 89;
    questionLabel = UiUtils.createWrappedLabel(" ", PocongGame.font36, new Color(0x000000FF), questionLabelWidth);
    questionLabel.setX(balloon.getX() + 40);
    addActor(questionLabel);

    // Portraits are optional; every later use checks for null. The answer image sits right of the
    // balloon and the question image left of it, both aligned to the balloon top.
    if(answerImage != null) {
      rightPortrait = answerImage;
      addActor(answerImage);
      answerImage.setY(balloon.getTop() - answerImage.getHeight());
      answerImage.setX(balloon.getRight());
    }

    if(questionImage != null) {
      leftPortrait = questionImage;
      addActor(questionImage);
      questionImage.setY(balloon.getTop() - questionImage.getHeight());
      questionImage.setX(balloon.getX() - questionImage.getWidth());
    }

    nextButton = PocongGame.createImageButton("conv_next_btn");
    addActor(nextButton);
    nextButton.setX((getWidth() - nextButton.getWidth()) / 2);
    // The choice buttons use the same y as this button, and showChoices hides it so they do not
    // overlap.
    nextButton.setY(balloon.getY() - 20);

    nextButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        advance();
      }
    });
  }

  private String[] getCurrentLines() {
    String questionText;
    String firstText;
    String secondText;
    // Any language other than 1 or 2 reads the language-0 question and choices.
    final int language = PocongGame.localizer.getLanguage();
    if (language == 1) {
      questionText = questionText1;
      firstText = firstChoiceText1;
      secondText = secondChoiceText1;
    } else if (language == 2) {
      questionText = questionText2;
      firstText = firstChoiceText2;
      secondText = secondChoiceText2;
    } else {
      questionText = questionText0;
      firstText = firstChoiceText0;
      secondText = secondChoiceText0;
    }
    return new String[]{questionText, firstText, secondText};
  }

  /**
   * Same fallback as getCurrentLines: unknown languages use the language-0 lines.
   */
  private Array getCurrentTexts() {
    final int language = PocongGame.localizer.getLanguage();
    if (language == 1) {
      return lang1Texts;
    } else if (language == 2) {
      return lang2Texts;
    } else {
      return lang0Texts;
    }
  }

  private void showChoices() {
    // Only called by advance once the question text is non-null, which only setChoices sets, so
    // the buttons used below already exist.
    nextButton.setVisible(false);

    if(hasChoices) {
      firstChoice.setVisible(true);
      secondChoice.setVisible(true);
    }

    String[] choices = getCurrentLines();

    questionLabel.setText(choices[0]);
    questionLabel.setHeight(questionLabel.getPrefHeight());
    questionLabel.setY(balloon.getTop() - questionLabel.getHeight() - 40);

    // The question always uses the right-hand balloon layout.
    if(leftPortrait != null) {leftPortrait.setVisible(false);}
    if(rightPortrait != null) {rightPortrait.setVisible(true);}
    balloon.setVisible(true);
    balloonLeft.setVisible(false);

    questionLabel.setX(balloon.getX() + 40);

    firstChoice.setText(getCurrentLines()[1]);
    // X is set after setText because setText resizes the button; the first choice is right-aligned
    // 50 inside the balloon, the second sits 6 in from its left edge.
    firstChoice.setX(balloon.getRight() - firstChoice.getWidth() - 50);

    secondChoice.setText(getCurrentLines()[2]);
    secondChoice.setX(balloon.getX() + 6);
  }

  /**
   * Appends one line and its side flag to the given language, keeping both arrays the same length;
   * any language outside 0 to 2 is dropped, since texts stays null.
   */
  public void addLine(int language, String text, boolean right) {
    Array texts = null;
    Array flags = lang0Flags;
    if(language == 0) {
      texts = lang0Texts;
    } else if(language == 1) {
      texts = lang1Texts;
      flags = lang1Flags;
    } else if(language == 2) {
      texts = lang2Texts;
      flags = lang2Flags;
    }
    if(texts != null) {
      texts.add(text);
      flags.add(right);
    }
  }

  /**
   * Stores the question and both choice texts; unlike addLine, unknown languages are stored as
   * language 0.
   */
  public void setChoices(int language, String question, String left, String right) {
    if (language == 1) {
      questionText1 = question;
      firstChoiceText1 = left;
      secondChoiceText1 = right;
    } else if (language == 2) {
      questionText2 = question;
      firstChoiceText2 = left;
      secondChoiceText2 = right;
    } else {
      questionText0 = question;
      firstChoiceText0 = left;
      secondChoiceText0 = right;
    }

    // The buttons are created only on the first call, so setting the texts for several languages
    // reuses one pair.
    if(!hasChoices) {
      firstChoice = new ChoiceButton();
      addActor(firstChoice);
      firstChoice.setY(balloon.getY() - 20);
      firstChoice.addListener(new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
          // The choice event fires before the close event, so listeners see which choice was made
          // before closing.
          fire(new GameEvent(2));
          fireCloseEvent();
        }
      });

      secondChoice = new ChoiceButton();
      addActor(secondChoice);
      secondChoice.setY(balloon.getY() - 20);
      secondChoice.addListener(new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
          fire(new GameEvent(3));
          fireCloseEvent();
        }
      });
    }

    hasChoices = true;
  }

  /**
   * Places the label as advance does, with its top 40 below the balloon top.
   */
  protected void setQuestion(String text) {
    questionLabel.setText(text);
    questionLabel.setHeight(questionLabel.getPrefHeight());
    questionLabel.setY(balloon.getTop() - questionLabel.getHeight() - 40);
  }

  protected void fireCloseEvent() {
    fire(new GameEvent(1));
  }

  protected void finishConversation() {
    fireCloseEvent();
  }

  protected void advance() {
    if(currentIndex == getCurrentTexts().size) {
      // A null question means setChoices never gave text for this language, so the conversation
      // closes instead.
      if(getCurrentLines()[0] != null) {
        showChoices();
      } else {
        finishConversation();
      }
      return;
    }

    String text = (String) (getCurrentTexts().get(currentIndex));
    questionLabel.setText(text);
    questionLabel.setHeight(questionLabel.getPrefHeight());
    questionLabel.setY(balloon.getTop() - questionLabel.getHeight() - 40);

    final int language = PocongGame.localizer.getLanguage();
    Array flags = lang0Flags;
    if (language == 0) {
      flags = lang0Flags;
    } else if (language == 1) {
      flags = lang1Flags;
    } else if (language == 2) {
      flags = lang2Flags;
    }
    // The flag array comes from the current language by the same rule as the texts, so the index
    // points at the flag for the line just shown.
    boolean right = (Boolean) flags.get(currentIndex);
    if(right) {
      if(leftPortrait != null) {leftPortrait.setVisible(false);}
      if(rightPortrait != null) {rightPortrait.setVisible(true);}
      balloon.setVisible(true);
      balloonLeft.setVisible(false);
      // The right-hand balloon indents the text 40, the left-hand one 70.
      questionLabel.setX(balloon.getX() + 40);
    } else {
      if (leftPortrait != null) {
        leftPortrait.setVisible(true);
      }
      if (rightPortrait != null) {
        rightPortrait.setVisible(false);
      }
      balloon.setVisible(false);
      balloonLeft.setVisible(true);
      questionLabel.setX(balloon.getX() + 70);
    }

    currentIndex++;
  }

  /**
   * Hook called by setParent before the first line is shown on each attach.
   */
  protected void reset() {
    // empty
  }

  @Override
  protected void setParent(Group group) {
    super.setParent(group);

    // libGDX calls setParent with the new group when the dialog is added and with null when it is
    // removed, so only adding restarts the conversation.
    if(group != null) {
      nextButton.setVisible(true);
      if(hasChoices) {
        firstChoice.setVisible(false);
        secondChoice.setVisible(false);
      }
      currentIndex = 0;
      reset();
      advance();
    }
  }

  /**
   * Nine-patch button whose width follows its label text and whose image swaps while pressed.
   */
  private class ChoiceButton extends Group {
    private Image normalImage;
    private Image pressedImage;
    private Label label;

    public ChoiceButton() {
      this(PocongGame.font36);
    }

    public void setText(String text) {
      label.setText(text);
      label.pack();
      label.setX(12);
      label.setY(6);

      // The width adds 12 of padding on each side of the label, e.g. a 100-wide label gives a
      // 124-wide button.
      normalImage.setWidth(label.getWidth() + 24);
      pressedImage.setWidth(label.getWidth() + 24);
      setSize(normalImage.getWidth(), normalImage.getHeight());
    }

    public ChoiceButton(BitmapFont font) {
      setTransform(false);

      NinePatch normalNinePatch = new NinePatch(PocongGame.findRegion("conv_question_btn"), 20, 20, 20, 20);
      NinePatch downNinePatch = new NinePatch(PocongGame.findRegion("conv_question_btn_down"), 20, 20, 20, 20);
      normalImage = new Image(normalNinePatch);
      pressedImage = new Image(downNinePatch);
      addActor(normalImage);
      addActor(pressedImage);
      pressedImage.setVisible(false);

      label = UiUtils.createLabel("", font, new Color(0x000000FF));
      addActor(label);

      addCaptureListener(new EventListener() {
        @Override
        public boolean handle(Event event) {
          // Retargets every event passing through to the button itself, so hits on the label or
          // images count as the button.
          event.setTarget(ChoiceButton.this);
          return true;
        }
      });

      addListener(new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
          // Shows the pressed image only while the touch is held; touchUp restores the normal one.
          normalImage.setVisible(false);
          pressedImage.setVisible(true);
          return super.touchDown(event, x, y, pointer, button);
        }
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
          normalImage.setVisible(true);
          pressedImage.setVisible(false);
          super.touchUp(event, x, y, pointer, button);
        }
      });
    }
  }
}

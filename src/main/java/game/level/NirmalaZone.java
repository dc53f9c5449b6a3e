/*
 * A map level with eight lives that builds a question-and-answer exchange from two map objects.
 * The "knirmala" object gets an NPC that offers five questions in the current language, with
 * answers that include the saved secret code. The "knirmala_answer" object only prepares a second
 * NPC with its opening lines. When the first NPC fires action 1001, the chosen question and reply
 * are appended to the second NPC's dialog and that NPC is added to the world. The answer object
 * must therefore be loaded before any choice is made.
 */
package game.level;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;

import app.assets.PocongGame;
import app.event.ActionListener;

public class NirmalaZone extends MapLevel {
    /**
     * Created by the "knirmala_answer" object, but added to the world only after a question has
     * been answered.
     */
    private ConversationNpc answerActor;

    public NirmalaZone(int stage, int tileWidth, int tileHeight) {
        super(stage, tileWidth, tileHeight);
        lives = 8;
    }

    @Override
    protected void onUnknownObject(MapObject object) {
        super.onUnknownObject(object);

        // rect stays null for non-rectangle objects, and both named branches below use it, so
        // those map objects must be rectangles.
        Rectangle rect = null;
        if (object instanceof RectangleMapObject) {
            rect = ((RectangleMapObject) object).getRectangle();
        }
        String name = object.getName();

        if (name.equals("knirmala")) {
            final ConversationNpc npc = new ConversationNpc(1);
            // x is the rectangle's horizontal midpoint; y is offset from the rectangle's bottom by
            // half the NPC's height.
            npc.setPosition(rect.x + rect.width / 2, rect.y + npc.getHeight() / 2);
            addToWorld(npc);

            // Lines are keyed by language id: 1 and 2 are two Indonesian variants and 0 is
            // English; the same ids choose the question sets below.
            npc.dialog.addLine(1, "Hai, aku Kakek Nirmala ", true);
            npc.dialog.addLine(1, "Aku tahu segalanya", true);
            npc.dialog.addLine(1, "Aku akan menjawab satu pertanyaan saja", true);
            npc.dialog.addLine(1, "Apa pertanyaanmu?", true);

            npc.dialog.addLine(2, "Hai, aku Kakek Nirmala ", true);
            npc.dialog.addLine(2, "Aku tahu segalanya", true);
            npc.dialog.addLine(2, "Aku akan menjawab satu pertanyaan saja", true);
            npc.dialog.addLine(2, "Apa pertanyaanmu?", true);

            npc.dialog.addLine(0, "Hi, I'm Nirmal-Old ", true);
            npc.dialog.addLine(0, "I know everything", true);
            npc.dialog.addLine(0, "I'll answer one question only", true);
            npc.dialog.addLine(0, "What is it?", true);

            // Read once when the object loads, so the password answer shows the code saved at that
            // moment.
            String password = PocongGame.saveData.getSecretCode();

            // The default set, used for language 1 and for any id other than 0 or 2; each question
            // pairs by index with the answer array.
            String[] qs = {
                    "Siapa developer Pocong Hunter?",
                    "Apakah developernya ganteng?",
                    "Berapa jumlah level game ini?",
                    "Dimana letak berliannya?",
                    "Apa passwordnya?"
            };
            String[] ans = {
                    "Namanya Bima dan Dewi",
                    "Iya, mereka ganteng sekali",
                    "Total ada 90 level",
                    "Setelah keluar, pilih level kanan atas",
                    "Passwordnya adalah " + password
            };

            String[] qsFormal = {
                    "Siapa developer utama Pocong Hunter?",
                    "Apakah developernya tampan?",
                    "Berapa jumlah level game ini?",
                    "Dimana letak berliannya?",
                    "Apa passwordnya?"
            };
            String[] ansFormal = {
                    "Namanya Bima dan Dewi",
                    "Iya, mereka tampan sekali",
                    "Total ada 90 level",
                    "Setelah keluar, pilih level kanan atas",
                    "Passwordnya adalah " + password
            };

            String[] qsEnglish = {
                    "Who are the developers of Pocong Hunter?",
                    "Are the developers handsome?",
                    "How many levels in this game?",
                    "Where is the gem?",
                    "What is the password?"
            };
            String[] ansEnglish = {
                    "They are Bima and Dewi",
                    "yes,they are very handsome",
                    "There are 90 levels overall",
                    "after exiting, choose the top-right",
                    "The password is " + password
            };

            if (PocongGame.localizer.getLanguage() == 2) {
                qs = qsFormal;
                ans = ansFormal;
            } else if (PocongGame.localizer.getLanguage() == 0) {
                qs = qsEnglish;
                ans = ansEnglish;
            }
            ((ConversationNpc.ChoiceDialog) npc.dialog).setChoices(qs, ans);
            npc.addListener(new ActionListener() {
                @Override
                protected void onAction(int id, Actor a) {
                    // Action 1001 marks an answered choice; these lines are appended after the
                    // answer NPC's opening lines, and the last line of each language passes false
                    // where the others pass true.
                    if (id == 1001) {
                        String question = npc.getChoice();
                        String answer = npc.getReply();

                        answerActor.dialog.addLine(1, question, true);
                        answerActor.dialog.addLine(1, "Jawabannya adalah : ", true);
                        answerActor.dialog.addLine(1, answer, true);
                        answerActor.dialog.addLine(1, "Terimakasih sekali kakek", false);

                        answerActor.dialog.addLine(2, question, true);
                        answerActor.dialog.addLine(2, "Jawabannya adalah : ", true);
                        answerActor.dialog.addLine(2, answer, true);
                        answerActor.dialog.addLine(2, "Terimakasih kakek", false);

                        answerActor.dialog.addLine(0, question, true);
                        answerActor.dialog.addLine(0, "The answer is : ", true);
                        answerActor.dialog.addLine(0, answer, true);
                        answerActor.dialog.addLine(0, "Thank you", false);

                        // The answer NPC enters the world only here, after its dialog holds both
                        // its opening lines and this exchange.
                        addToWorld(answerActor);
                    }
                }
            });
        }

        // Not an else-if, but the two names differ, so at most one branch runs per object.
        if (name.equals("knirmala_answer")) {
            answerActor = new ConversationNpc(1);
            answerActor.setPosition(rect.x + rect.width / 2, rect.y + answerActor.getHeight() / 2);

            answerActor.dialog.addLine(1, "Hai, aku Kakek Nirmala ", true);
            answerActor.dialog.addLine(1, "Aku akan menjawab pertanyaanmu tadi", true);
            answerActor.dialog.addLine(1, "tadi kamu tanya: ", true);
            answerActor.dialog.addLine(2, "Hai, aku Kakek Nirmala ", true);
            answerActor.dialog.addLine(2, "Aku akan menjawab pertanyaanmu tadi", true);
            answerActor.dialog.addLine(2, "tadi kamu tanya: ", true);
            answerActor.dialog.addLine(0, "Hi, I'm Nirmal-Old", true);
            answerActor.dialog.addLine(0, "I'll answer your question", true);
            answerActor.dialog.addLine(0, "so your question is: ", true);
        }
    }

}

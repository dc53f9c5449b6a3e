package app.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessFileHandle;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.Entity;
import com.brashmonkey.spriter.SCMLReader;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testutil.GlStub;

/** The placeholder assets: every file and atlas region the code opens is there and loads. */
public class AssetFilesTest {
    /** Region names the code looks up (findRegion, createImage, createImageButton, NinePatch), with the pressed states. */
    static final String REGIONS = ""
            + "ad_board0 banana bat bat_head dart dart_hit kamesenin kamesenin_head knife lamp_table "
            + "2/vs 2/vs_boss1 2/vs_boss2 2/vs_boss3 2/vs_hero1 2/vs_hero2 2/vs_hero3 2/vs_hero4 2/vs_hero5 "
            + "announcement announcement_big announcement_board announcement_board_big attack_btn back_btn bag bag1 "
            + "bag_counter_bg bag_deposit bag_deposit_counter bag_deposit_counter2 bag_deposit_counter_pocong "
            + "bag_deposit_toilet black bone_weapon boss1_head boss1_head2 boss1_head3 break_block brick_fall1 "
            + "brick_fall2 brick_fall3 brick_fall_d1 brick_fall_d2 cat_doll cck check_point claw coin coin_box "
            + "coin_icon coin_pick conv_baloon conv_baloon_left conv_next_btn conv_question_btn "
            + "conv_question_btn_down counter_bg crater crater_fire dialog_bg dk door_left door_right drum dust "
            + "dynamite elevator elevator2 enemy_bullet enemy_bullet_exp0 enemy_bullet_exp1 enemy_bullet_exp2 "
            + "enemy_health_bar enemy_health_track energy_drink escape_tile explosion flag_en flag_id flag_my "
            + "flipflop_box flipflop_needle flipflop_switch fog1 fog2 fog3 fog4 food food_icon full fume0 fume1 "
            + "fume3 gate gate_lock1 gate_lock2 gate_lock3 gate_lock_box gate_lock_box2 gem1 gem2 gem3 gem_shine "
            + "hand hero_head hero_head2 hero_head_icon hero_health_bar hero_health_bar2 hero_health_track "
            + "hero_health_track2 hero_icon hero_mask hit iap_path item_timer_bg ivt_bg ivt_close_btn ivt_item_bg "
            + "ivt_item_persistent_bg jump_btn kame kame_btn key1 key2 key3 knirmala_head ko kunti_harley "
            + "kunti_harley_d1 kunti_harley_d2 kunti_harley_d3 lantern lantern2 laser laser_start mask mask_timer "
            + "maximizer metal_block metal_block_b1 metal_block_b2 mini_compo mini_compo2 mini_compo_speaker "
            + "minimizer out/back_btn out/buy_btn out/coin_bonus_box out/credit_bg out/credits_btn out/dialog_bg "
            + "out/dialog_bg2 out/disc_label out/enemy_icon out/energy_drink_icon out/flag_en out/flag_id "
            + "out/flag_my out/food_icon out/full out/game_over out/gift_btn out/gift_hilite out/ivt_bg "
            + "out/ivt_close_btn out/kame_icon out/lantern_icon out/map_line out/mini_compo_icon out/moregames_btn "
            + "out/paper1 out/paper2 out/paper3 out/paper_btn out/pic_frame out/play_btn out/pocong_big out/pp_box "
            + "out/price_strip out/quit_btn out/rank_btn out/ready_btn out/ready_escape out/resume_btn "
            + "out/retry_btn out/save_btn out/separator out/share_btn out/shield_icon out/shield_icon_kw2 out/shop1 "
            + "out/shop1_btn out/shop1_disable out/shop2 out/shop2_btn out/shop2_disable out/shop_boot "
            + "out/shop_iap_btn out/shop_item_hilite out/shop_pipe out/shop_price_tag out/shop_price_tag2 "
            + "out/shop_price_tag_iap out/shop_price_tag_nocoins out/shop_price_tag_nocoins2 "
            + "out/shop_price_tag_sold_out out/shop_price_tag_ticket out/sound_off_btn out/sound_on_btn out/success "
            + "out/textbtn_bg out/title out/try_btn out/vanishing_potion_icon out/video_icon2 owl_timer pad_left "
            + "particle1 pass_bg pass_btn_bg pendulum_head3 pendulum_pole punch1 punch2 read_btn rrect1 setting_btn "
            + "shield shield_kw2 shield_trashed skeleton2_bone skeleton2_hand skeleton2_head2 skeleton_arm_upper "
            + "skeleton_body skeleton_head3 skeleton_leg_lower smoke smoke2 sound_bg spike_mid spike_top spotlight "
            + "stone_fall1 stone_fall2 stone_fall3 stone_fall_d1 stone_fall_d2 stupidity_test "
            + "stupidity_test_counter tick trap1 vanishing_potion video_icon video_icon2 weapon_box bag1_icon "
            + "coin_bag2_icon coin_bag_icon sword_icon gate_pole gate_pole_a gate_pole_b out/bridge_icon "
            + "out/bridge_icon_hilite out/bridge_icon_locked out/bridge_icon_touched out/cat_doll out/dynamite_icon "
            + "out/gem1_icon out/gem2_icon out/gem3_icon out/hq_icon out/hq_icon_locked out/hq_icon_touched "
            + "out/icon out/icon_boss out/icon_boss_locked out/icon_boss_touched out/icon_gate out/icon_gate_hilite "
            + "out/icon_gate_locked out/icon_gate_touched out/icon_hilite out/icon_last out/icon_last_locked "
            + "out/icon_last_touched out/icon_locked out/icon_mini out/icon_mini_hilite out/icon_mini_locked "
            + "out/icon_mini_touched out/icon_spike out/icon_spike_hilite out/icon_spike_locked "
            + "out/icon_spike_touched out/icon_touched out/key1_icon out/key2_icon out/key3_icon out/lantern2_icon "
            + "out/mask_icon out/shop_pipe2 pendulum_chain1 pendulum_chain1-2 pendulum_chain1-3 pendulum_chain2 "
            + "pendulum_chain2-2 pendulum_chain2-3 pendulum_head pendulum_head2 pendulum_head4 char_g1 char_g2 "
            + "char_g3 char_g4 char_g1_off char_g2_off char_g3_off char_g4_off attack_btn_down back_btn_down "
            + "conv_next_btn_down flag_en_down flag_id_down flag_my_down ivt_close_btn_down jump_btn_down "
            + "kame_btn_down out/back_btn_down out/buy_btn_down out/credits_btn_down out/flag_en_down "
            + "out/flag_id_down out/flag_my_down out/gift_btn_down out/ivt_close_btn_down out/moregames_btn_down "
            + "out/paper_btn_down out/play_btn_down out/quit_btn_down out/rank_btn_down out/ready_btn_down "
            + "out/resume_btn_down out/retry_btn_down out/save_btn_down out/share_btn_down out/shop1_btn_down "
            + "out/shop2_btn_down out/shop_iap_btn_down out/try_btn_down out/video_icon2_down pass_btn_bg_down "
            + "read_btn_down setting_btn_down video_icon2_down ";
    static final String MUSICS = "boss_music3 boss_music4 boss_music5 boss_music6 energy finish footstep intro music_magic "
            + "sleeping snoring stage_music1 stage_music2 stage_music3 stage_music4 wings";
    static final String SOUNDS = "alarm auw auw_mini bat_attack boss1 button cat check_point claw claw2 claw3 close_range1 "
            + "close_range2 coin crash eat enemy3_fall enemy4 explosion frog fume fume_on gameover gate ghost1 hah hah_mini hehe "
            + "hehe_mini hihi hit hit2 hit_ground hup jump kame knife lantern_on laser laugh owl owl1 owl2 owl3 quake scream "
            + "shield skeleton skeleton_destroyed skeleton_throw slip special switch take_item teflon tuyul1 tuyul2 vanishing "
            + "water_drop1 water_drop2 water_drop3 whip whoosh wolf";
    static final String MP3_ONLY = "boo brick cash gun motorbike";
    /** Spriter file -> animations the code plays or checks. */
    static final String[] SCML = {
        "hero idle run jump landing attack attack_air kamehameha energized equip attacked attacked_shield crawl_idle "
            + "crawl_dance crawl_move crawl_attacked crawl_attacked_shield fly tied slip edging dance",
        "hero_lamp idle", "hero_mask idle", "hero_lamp_mask idle", "hero_drum idle", "hero_light run run2",
        "friend1 run run_silent jump attacked", "friend2 run", "friend3 run", "friend4 run",
        "pocong idle jump jump2 attack attacked stomped die cry cry_fall dance1 dance2 dance3",
        "pocong_mini jump jump2 salto jump_attack stomped", "boss1 idle attack2 jump_high attacked sleep",
        "boss2 idle attack3 attack5 attack6 hone attacked transport", "boss3 fly",
        "suster idle move attack attack2 attacked stomped die dance1 dance2 fb", "suster1 idle attack2",
        "kunti idle attack attack2 attack3 attack4 attacked landing fall rise stomped die dance1 dance2",
        "kunti1 attack3 attack4 attackknife1 attackknife2 attackknife3", "kunti3 attack5 attack6 knifeup landing",
        "kunti_harley_dance dance1", "enemy4 fly attack dance1",
        "skeleton idle appear walk run attack attack2 attack_combo attacked attacked2 dance1 dance2",
        "skeleton2 idle run", "tuyul run run2_t idle_t dance1", "trap1 idle attack", "cat idle run", "owl idle fly"};
    /** Every object name BaseLevel.spawnFromObject knows; the ordinary levels place each at least once. */
    static final String SPAWN_NAMES = "hero finish coin enemy10 enemy10_l enemy11 enemy11_l enemy12 enemy20 enemy21 enemy30 "
            + "enemy31 enemy32 enemy32_right enemy33 enemy34 enemy40 enemy50 enemy51 enemy60 enemy61 skeleton_big trap1 trap2 "
            + "trap3 lantern lantern2 lantern2_r food kame energy vanish compo shield brickfall brickfall2 brickfall_trigger "
            + "claw cat crawl owl cp cp2 sign banana fume elevator elevator2 pendulum pendulum2 pendulum3 ball kamesenin "
            + "dimas waterdrop flip gem1 gem2 gem3 thinker mask1 mask2 ads stupidity_test minimizer maximizer flipflop "
            + "gate_a gate_b spike spike2 knife punch punch2 bat";

    private static Files files;

    /** Internal files come from src/main/resources: the test resources hold other maps and scml under the same names. */
    @BeforeClass
    public static void setUp() {
        GlStub.headless();
        files = Gdx.files;
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] {Files.class},
            (proxy, m, args) -> m.getName().equals("internal")
                ? new HeadlessFileHandle(new File("../src/main/resources", (String) args[0]), Files.FileType.Internal)
                : m.invoke(files, args));
    }

    @AfterClass
    public static void tearDown() {
        Gdx.files = files;
    }

    @Test
    public void everyAssetTheGameOpensLoads() {
        AssetManager assets = new AssetManager();
        assets.load("images/pack.atlas", TextureAtlas.class);
        for (String m : MUSICS.split(" ")) {
            assets.load("musics/" + m + ".ogg", Music.class);
            assets.load("musics/" + m + ".mp3", Music.class);
        }
        for (String s : SOUNDS.split(" ")) {
            assets.load("sounds/" + s + ".ogg", Sound.class);
            assets.load("sounds/" + s + ".mp3", Sound.class);
        }
        for (String s : MP3_ONLY.split(" ")) assets.load("sounds/" + s + ".mp3", Sound.class);
        assets.finishLoading();
        // The headless audio does not read the files, so check them as Ogg / MP3 data.
        for (String name : assets.getAssetNames()) {
            if (!name.startsWith("sounds/") && !name.startsWith("musics/")) continue;
            byte[] head = Gdx.files.internal(name).readBytes();
            String magic = new String(head, 0, 4);
            assertTrue(name, name.endsWith(".ogg") ? magic.equals("OggS")
                    : magic.startsWith("ID3") || (head[0] & 0xff) == 0xff);
        }
        TextureAtlas atlas = assets.get("images/pack.atlas", TextureAtlas.class);
        for (String r : REGIONS.trim().split(" ")) assertNotNull(r, atlas.findRegion(r));

        for (String f : "font20 font28 font30 font36 font40 font50 font60 font_renogare_30 font_renogare_50".split(" ")) {
            assertNotNull(f, new BitmapFont(Gdx.files.internal("fonts/" + f + ".fnt")).getRegion());
        }
        for (String f : "logo.png watermark.png please_wait.png please_wait_en.png please_wait_my.png bgs/level_bg.jpg".split(" ")) {
            assertTrue(f, Gdx.files.internal(f).exists());
        }
        for (int i = 3; i <= 7; i++) assertTrue(Gdx.files.internal("bgs/level_bg" + i + ".jpg").exists());
        for (int i = 1; i <= 8; i++) assertTrue(Gdx.files.internal("stage_icon" + i + ".png").exists());

        // lang.csv: "id,english,indonesian,malay", a header line, fields with commas quoted.
        Set<String> ids = new HashSet<>();
        String[] lines = Gdx.files.internal("lang.csv").readString("UTF-8").split("\n");
        assertEquals("id,english,indonesian,malay", lines[0]);
        for (int i = 1; i < lines.length; i++) {
            assertEquals(lines[i], 4, lines[i].split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)").length);
            ids.add(lines[i].substring(0, lines[i].indexOf(',')));
        }
        for (int id = 1; id <= 53; id++) assertTrue("text " + id, id == 37 || id == 43 || ids.contains("" + id));

        for (String line : SCML) {
            String[] w = line.split(" ");
            FileHandle file = Gdx.files.internal("scml/" + w[0] + ".scml");
            Data data = new SCMLReader(file.read()).getData();
            Entity entity = data.getEntity(0);
            for (int i = 1; i < w.length; i++) assertNotNull(w[0] + " " + w[i], entity.getAnimation(w[i]));
            for (int i = 0; ; i++) {
                String image;
                try {
                    image = data.getFile(0, i).name;
                } catch (RuntimeException end) {
                    break;
                }
                String region = image.substring(0, image.length() - 4);
                assertNotNull(w[0] + " " + region, atlas.findRegion(region));
                if (w[0].equals("suster")) assertTrue(image, Gdx.files.internal("scml/" + image).exists());
            }
        }

        Set<String> placed = new HashSet<>();
        for (String map : mapNames()) {
            TiledMap tiled = new TmxMapLoader().load("tiled/" + map);
            Set<String> names = new HashSet<>();
            for (MapLayer layer : tiled.getLayers()) {
                for (MapObject o : layer.getObjects()) names.add(o.getName());
            }
            assertTrue(map, names.contains("hero") && names.contains("finish"));
            if (map.matches("level[0-9]+\\.tmx")) placed.addAll(names);
            tiled.dispose();
        }
        for (String n : SPAWN_NAMES.split(" ")) assertTrue(n, placed.contains(n));
        assets.dispose();
    }

    static Set<String> mapNames() {
        Set<String> maps = new HashSet<>();
        for (int i = 1; i <= 64; i++) maps.add("level" + i + ".tmx");
        for (int w = 61; w <= 63; w++) {
            maps.add("level" + w + "-step0.tmx");
            for (String c : "abcd".split("")) maps.add("level" + w + "-" + c + ".tmx");
        }
        for (int b : new int[] {1, 2, 3, 4, 5, 7}) maps.add("boss" + b + ".tmx");
        for (String m : "level71 level72 level-1 bridge level_king1 spotlight".split(" ")) maps.add(m + ".tmx");
        return maps;
    }
}

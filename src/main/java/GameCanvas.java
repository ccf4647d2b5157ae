/*
 * Drives every screen of a card game on a 240x320 full-screen canvas. A background thread requests
 * a repaint about every 100 ms. Each paint call first copies the off-screen buffer to the display,
 * then advances the current scene's timers and game steps, then redraws the buffer for the next
 * call. switchScene swaps image sets per scene, freeing what the old scene used before loading
 * what the new one needs, and records the new scene in the model last. Keys are only recorded on
 * press; keyReleased dispatches them by scene and changes the shared GameController fields that
 * paint reads.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every Image field stays null except while the scene or phase that uses it is active. The drawing
 * code for a scene reads its images without checking for null, so a new image must be added to
 * both the load branch and the unload branch of the scene that draws it.
 */
public final class GameCanvas extends FullCanvas implements Runnable{
	private Display display;
	/**
	 * Off-screen frame that the whole screen is composed into. paint copies it to the display
	 * before redrawing it, so the display always shows what the previous call drew.
	 */
	private Image buffer;
	private Graphics bufferGraphics;
	private GameController model;
	/**
	 * Opens the packed .bmi archives that readImage and loadImage decode entries from.
	 */
	public ResourceReader resources;
	//logo 场景图片资源
	private Image logoM;
	private Image logoS;
	private Image logoC;
	private Image logoG;
	private Image logoBg;
	private Image logoT1;
	private Image logoT2;
	private Image logoDown;
	private Image logoMiddle;
	private Image logoUp;
	private Image logoAsk;
	private Image exitBg;
	//封面场景图片资源
	private Image coverBackground;
	private Image coverCaption1;
	private Image coverCaption2;
	private Image coverText;
	private Image coverBoard;
	private Image cgRoleHead;
	private Image cgRoleBody;
	private Image cgRoleDown;
	private Image cgElse;
	//操作主页面图片资源
	private Image selectModeBoard;
	private Image selectModeWord;
	private Image selectModeButton;
	//操作通用的图片资源
	private Image selectArrow;
	//地图选择图片资源
	private Image selectMapAll;
	private Image selectMapWei;
	private Image selectMapShu;
	private Image selectMapWu;
	private Image selectMapWord;
	private Image selectMapCity;
	private Image selectMapBoard;
	private Image selectMapNumber;
	private Image selectMapOver;
	//自由地图选择图片资源
	private Image selectFreePreview;
	private Image selectFreeWord1;
	private Image selectFreeWord2;
	//游戏中
	private Image cardBody;
	private Image cardValue;
	private Image cardNpc;
	private Image uiDesk;
	private Image uiCursor1;
	private Image uiBoard1;
	private Image uiBoard2;
	private Image uiWord1;
	private Image uiNumber;
	private Image uiLord;
	private Image uiDialogArrow;
	private Image uiWord3;
	private Image uiMenu;
	private Image cardDeal;
	//卡牌
	private Image cardBack;
	//通用
	private Image uiCursor2;
	private Image uiWord2;
	private Image uiSkill;
	private Image uiDialogTop;
	private Image uiDialogBottom;
	//else 图片资源
	private Image elseMenuText;
	private Image elseOptionsText;
	/**
	 * Three head-portrait sheets, one per slot. Slot 0 shows the player's side; slots 1 and 2 show
	 * opponents or the second pick. loadHeadImage fills a slot by sheet type and unloadHeadImage
	 * clears it.
	 */
	private Image[] headImages;
	private Image elseTable;
	private Image elseBoardHead;
	private Image elseFrame;
	private Image elseName;
	private Image elseArrow;
	private Image elseReturn;
	private Image elseUpdown;
	private Image elseWordResult;
	//特效
	private Image effectCard;
	private Image effectNumber;
	//计分板
	private Image uiScoreBoard;
	private Image uiScoreText;
	//地图
	private Image mapBackground;
	private Image mapSide;
	private Image mapBottom;
	//武将动画资源
	private Image mengdeBody;
	private Image wenyuanBody;
	private Image yuanrangBody;
	private Image zhongkangBody;
	private Image zhongdaBody;
	private Image xuandeBody;
	private Image yunchangBody;
	private Image yideBody;
	private Image kongmingBody;
	private Image zilongBody;
	private Image zhongmouBody;
	private Image gongjinBody;
	private Image gongfuBody;
	private Image xiaoqiaoBody;
	private Image zijingBody;
	private Image fengxianBody;
	private Image diaochanBody;

	//武将头像图片资源
	public Image mengdeFace;
	public Image wenyuanFace;
	public Image yuanrangFace;
	public Image zhongkangFace;
	public Image zhongdaFace;
	public Image xuandeFace;
	public Image yunchangFace;
	public Image yideFace;
	public Image kongmingFace;
	public Image zilongFace;
	public Image zhongmouFace;
	public Image gongjinFace;
	public Image gongfuFace;
	public Image xiaoqiaoFace;
	public Image zijingFace;
	public Image fengxianFace;
	public Image diaochanFace;

	/**
	 * Horizontal pixel offset of a message scrolling inside a clipped box. It advances 2 per frame
	 * until it passes the message width minus 60, and the key handlers reset it to 0 when a new
	 * message or defender is chosen.
	 */
	public int textScroll;
	/**
	 * Shared by several scenes: the cover background scroll, the title board's drop-in bounce, the
	 * campaign story scroll, and the page offset of the help and about screens.
	 */
	public int scrollY;
	/**
	 * How far the score panel has slid in from the right edge. It grows by 16 per frame up to 208,
	 * and the panel is drawn at x = 240 - panelSlide.
	 */
	public int panelSlide;
	/**
	 * Leftward travel of the sliding card effect (effectId 1). It grows by 24 per frame and is
	 * drawn at x = 200 - effectOffset.
	 */
	public int effectOffset;
	/**
	 * Toggled from the options screen. When true, paintBoard skips scoreboards, hand counters,
	 * skill bars, the floating marker and the landlord badge, but still draws the cards.
	 */
	public boolean hudHidden;
	/**
	 * tableChanging and modeChanging are set by the mode screen's left and right keys. They run
	 * the two-frame board swap in paintSelect until paint's scene-6 logic clears them.
	 */
	public boolean tableChanging;
	public boolean modeChanging;
	public boolean markerVisible;
	/**
	 * Cards left to hand out in the deal animation. One is handed per frame in uiState 1, and its
	 * tenth (or twentieth with two roles) sets how tall the drawn deal stack is.
	 */
	public int cardsToDeal;
	/**
	 * Frame count of the floating number marker. The number rises one pixel every two frames and
	 * is hidden once the count reaches 10.
	 */
	public int markerFrame = 0;
	/**
	 * Cursor animation frame, cycling 0 to 3 on the player's turn.
	 */
	private int blinkFrame;
	/**
	 * Frames that a direction key has been held in repeat mode; once it passes 4, moveCursor runs
	 * every frame.
	 */
	private int repeatCounter;
	/**
	 * Role index drawn walking across the loading screen.
	 */
	public int loadingRole;
	/**
	 * Seat that most recently received a dealt card. The flying deal card is offset toward it:
	 * down for 0, right for 1, left for 2, up for 3.
	 */
	public int dealSeat;
	/**
	 * Seat (0 to 3) above which the floating effect number is drawn.
	 */
	public byte markerSeat;
	public int effectValue;
	/**
	 * True while the title screen shows the prompt to leave for the game channel. -7 cancels it
	 * and -6 opens the address.
	 */
	private boolean channelConfirm;
	/**
	 * Set by keyPressed and consumed then zeroed by keyReleased, so actions fire on release, and a
	 * release with no recorded press does nothing.
	 */
	private int lastKeyPressed;
	private int lastKeyReleased;
	/**
	 * Changed only through setInputLocked, and only holds true in uiStates 3 and 5. It blocks the
	 * board's card keys but not the skill dialog keys or -6.
	 */
	private boolean inputLocked;
	/**
	 * Stops the campaign story's automatic scroll while true. The up key sets it, the down key
	 * clears it, and the arrow icon flips to match.
	 */
	public boolean scrollLocked;
	/**
	 * Delay counter before the score panel starts sliding. It counts to 15, and showInfo's caller
	 * sets it straight to 15 so the slide starts at once.
	 */
	public int slideFrame;
	/**
	 * Frame timing used by run: frameStart is taken before the repaint request and frameElapsed
	 * after it.
	 */
	private long frameElapsed;
	private long frameStart;

	/**
	 * Set by hideNotify. While true, paint draws only the pause notice and skips all scene logic,
	 * and keyReleased accepts only the resume keys.
	 */
	private boolean paused;
	/**
	 * True while the in-game menu shows its quit confirmation box.
	 */
	private boolean quitConfirm=false;

	/**
	 * The buffer size matches the 240x320 layout constants used throughout. The model is not known
	 * yet, so nothing here reads it.
	 */
	public GameCanvas() {
		buffer = Image.createImage(240, 320);
		bufferGraphics = buffer.getGraphics();
		bufferGraphics.setFont(Draw.font);

		resources = new ResourceReader();
	}
	/**
	 * Allocates the three head slots, then enters the logo scene. switchScene ends with
	 * model.setScene, so the model must already have been set by start.
	 */
	public final void init() {
		headImages = new Image[3];
		switchScene((byte) 0);

	}
	/**
	 * Keeps the model and display, makes this canvas the current screen, and starts the thread
	 * whose run loop requests repaints.
	 */
	public final void start(GameController model, Display display) {
		this.model = model;
		this.display = display;
		/* 设置当前画布为本游戏画布 */
		this.display.setCurrent(this);
		/* 开启画布刷新线程 */
		new Thread(this).start();
	}

	/**
	 * Tears down a match. It drops the board, card and head images, then for each of playerCount
	 * units clears its labels, resets and releases it, drops the role images picked by its mode,
	 * and nulls it. Afterward model.units is null, so paintBoard and the scene-3 logic cannot run
	 * until units are rebuilt; both callers switch scene right after this.
	 */
	private void unloadGame() {
		cardBody = cardNpc = cardValue = uiBoard1 = uiBoard2 = uiCursor1 = uiDialogArrow = uiDialogBottom = uiDialogTop = uiLord = uiMenu = uiNumber = uiSkill = uiWord1 = effectNumber = null;
		System.gc();
		unloadCards();
		// All three head slots are cleared whether or not they were filled.
		for (int i = 0; i < headImages.length; ++i) {
			unloadHeadImage(i);
		}
		// The mode switch below uses loadRole's numbering 1 to 17; any other mode releases no
		// images but the unit is still nulled.
		for (int i = 0; i < model.playerCount; ++i) {
			for (int j = 0; j < model.units[i].labels.length; ++j) {
				model.units[i].labels[j] = null;
			}
			model.units[i].labels = null;
			// 移除对象的内存
			model.units[i].reset();
			model.units[i].release();
			switch (model.units[i].mode) {
			case 1:
				mengdeBody = mengdeFace = null;
				break;
			case 2:
				wenyuanBody = wenyuanFace = null;
				break;
			case 3:
				yuanrangBody = yuanrangFace = null;
				break;
			case 4:
				zhongkangBody = zhongkangFace = null;
				break;
			case 5:
				zhongdaBody = zhongdaFace = null;
				break;
			case 6:
				xuandeBody = xuandeFace = null;
				break;
			case 7:
				yunchangBody = yunchangFace = null;
				break;
			case 8:
				yideBody = yideFace = null;
				break;
			case 9:
				kongmingBody = kongmingFace = null;
				break;
			case 10:
				zilongBody = zilongFace = null;
				break;
			case 11:
				zhongmouBody = zhongmouFace = null;
				break;
			case 12:
				gongjinBody = gongjinFace = null;
				break;
			case 13:
				gongfuBody = gongfuFace = null;
				break;
			case 14:
				xiaoqiaoBody = xiaoqiaoFace = null;
				break;
			case 15:
				zijingBody = zijingFace = null;
				break;
			case 16:
				fengxianBody = fengxianFace = null;
				break;
			case 17:
				diaochanBody = diaochanFace = null;
				break;
			default:
				break;
			}
			System.gc();
			model.units[i] = null;
		}
		// Music id is set to 0 so the resume handler, which replays music only for id 1, stays
		// silent until new music is chosen.
		model.units = null;
		model.stopMusic();
		model.musicId = 0;
		model.hideTip();
		model.closeMenu();
		model.clearEffect();
		model.storyStarted = false;
	}
	/**
	 * Swaps image sets in four passes, all reading GameController.scene as the old scene. Pass one
	 * frees partial sets and clears unload for scene pairs that share images. Pass two frees the
	 * old scene's full set if unload is still set. Pass three loads partial sets and clears load
	 * for the same pairs. Pass four loads the new scene's full set if load is still set.
	 */
	public final void switchScene(byte scene) {
		boolean unload = true;
		boolean load = true;
		// Shared pairs: cover (1) and title (2) share the cover sheet; the in-game menu (4) shares
		// its frame with options (5) and help (7). Leaving the board (3) for the menu drops only
		// the map and desk, so cards and units survive a visit to the menu.
		switch (GameController.scene) {
		case 1:
			// Going from cover to title keeps the shared images and drops only the three that the
			// title screen never draws.
			if (scene == 2) {
				logoC = null;
				cgRoleBody = null;
				cgRoleHead = null;
				unload = false;
			}
			break;
		case 2:
			if (scene == 1) {
				unload = false;
			}
			break;
		case 3:
			if (scene == 4) {
				mapBackground = mapBottom = mapSide = uiDesk = null;

				System.gc();
			}
			break;
		case 4:
			if (scene == 7 || scene == 5) {
				unload = false;
			}
			break;
		case 5:
			if (scene == 4) {
				elseOptionsText = null;
				unload = false;
			}
			break;
		// Leaving selection frees whichever select set model.mode loaded, plus text groups 4 and
		// 5, whatever the target scene.
		case 6:
			unloadSelect(model.mode);
			model.freeTexts((byte) 4);
			model.freeTexts((byte) 5);
			break;
		// Help texts (group 2) are freed on every exit from help. Its frame images survive only
		// when returning to the in-game menu, which keeps drawing them.
		case 7:
			if (scene == 4) {
				elseUpdown = null;
				unload = false;
			}
			model.freeTexts((byte) 2);
			break;
		case 8:
			model.freeTexts((byte) 3);
			break;
		case 10:
			model.freeTexts((byte) 1);
			break;
		default:
			break;
		}
		// Pass two: frees the old scene's full set. Scene 3 has no case here because its images
		// are dropped in pass one or by unloadGame.
		if (unload) {
			switch (GameController.scene) {
			case 0:
				logoM = logoS = logoC = logoG = logoBg = logoT1 = logoT2 = logoUp = logoMiddle = logoDown = logoAsk = null;
				break;
			case 1:
				cgElse = cgRoleBody = cgRoleDown = cgRoleHead = coverBackground = coverBoard = coverCaption1 = coverCaption2 = coverText = elseArrow = null;
				break;
			case 2:
				cgElse = cgRoleDown = coverBackground = coverBoard = coverCaption1 = coverCaption2 = coverText = elseArrow = null;
				break;
			case 4:
				elseArrow = elseMenuText = elseReturn = elseTable = null;
				break;
			case 5:
				elseArrow = elseOptionsText = elseReturn = elseTable = null;
				break;
			case 6:
				elseFrame = elseTable = null;
				break;
			case 7:
			case 8:
				elseReturn = elseTable = null;
				elseUpdown = uiNumber = null;
				break;
			case 9:
				elseTable = null;
				elseWordResult = selectFreeWord2 = selectModeWord = null;
				unloadHeadImage(0);
				// Frees slot 0 and then slots 1 and 2, or only slot 1, matching what the load pass
				// chose from model.storyDone. storyDone is read again here, so it should not
				// change while the result screen is up.
				if (!model.storyDone) {
					for (int k = 0; k < 2; ++k) {
						unloadHeadImage(k + 1);
					}
				} else {
					unloadHeadImage(1);
				}
				break;
			case 10:
				cgRoleBody = cgRoleHead = null;
				break;
			default:
				break;
			}
			// 移除对象的内存
			System.gc();
		}
		// Pass three: partial loads for the shared pairs above. Each one that completes the new
		// scene's set clears load so pass four is skipped.
		switch (scene) {
		case 1:
			if (GameController.scene == 2) {
				logoC = Draw.loadImage("logo_c");
				cgRoleBody = loadImage("res_cover.bmi", "cg_role_body");
				cgRoleHead = loadImage("res_cover.bmi", "cg_role_head");

				load = false;
			}
			break;
		case 2:
			if (GameController.scene == 1) {
				load = false;
			}
			break;
		case 3:
			// Returning to the board from the menu reloads the map and desk dropped on the way
			// out. Arriving from loading needs nothing here because scene 10 already fetched them.
			if (GameController.scene == 4) {
				loadMap(model.groupKind);
			}
			break;
		case 4:
			if (GameController.scene == 7) {
				load = false;
			}
			break;
		case 5:
			if (GameController.scene == 4) {
				elseOptionsText = loadImage("res_else.bmi", "else_options_text");
				load = false;
			}
			break;
		case 6:
			// Entering selection from the title starts in mode 1, table and mode choice. Other
			// entries rely on the caller to call enterSelect after the switch.
			if (GameController.scene == 2) {
				model.enterSelect(1);
			}
			break;
		case 7:
			if (GameController.scene == 4) {
				elseUpdown = loadImage("res_else.bmi", "else_updown");
				load = false;
			}
			model.loadText((byte) 2);
			break;
		case 8:
			model.loadText((byte) 3);
			break;
		case 10: {
			// The loading screen itself draws card backs and a board strip, so those two are read
			// first. The later loading stage and loadCards skip them when they are already
			// present.
			model.loadText((byte) 1);

			DataInputStream dis = resources.open("res_ui.bmi");
			cardBack = readImage(dis, "card_back");
			uiBoard1 = readImage(dis, "ui_board1");
			resources.close(dis);
		}
			break;
		default:
			break;
		}
		// Pass four: the new scene's full image set, after a collection to free the memory
		// released above.
		if (load) {
			System.gc();
			switch (scene) {
			// ==============================logo==================================
			case 0:
				logoM = Draw.loadImage("logo_m");
				logoS = Draw.loadImage("logo_s");
				logoC = Draw.loadImage("logo_c");
				logoG = Draw.loadImage("logo_g");
				logoBg = Draw.loadImage("logo_bg");
				logoT1 = Draw.loadImage("logo_t1");
				logoT2 = Draw.loadImage("logo_t2");
				logoUp = Draw.loadImage("logo_up");
				logoMiddle = Draw.loadImage("logo_middle");
				logoDown = Draw.loadImage("logo_down");
				logoAsk = Draw.loadImage("logo_ask");
				break;
			// ==============================封面==================================
			case 1: {
				// Full cover set plus the side arrow from the other archive. The title set below
				// is the same minus the role body and head, which is why a cover-to-title switch
				// only drops those.
				DataInputStream dis = resources.open("res_cover.bmi");
				cgElse = readImage(dis, "cg_else");
				cgRoleBody = readImage(dis, "cg_role_body");
				cgRoleDown = readImage(dis, "cg_role_down");
				cgRoleHead = readImage(dis, "cg_role_head");
				coverBackground = readImage(dis, "cover_background");
				coverBoard = readImage(dis, "cover_board");
				coverCaption1 = readImage(dis, "cover_caption1");
				coverCaption2 = readImage(dis, "cover_caption2");
				coverText = readImage(dis, "cover_text");
				resources.close(dis);

				elseArrow = loadImage("res_else.bmi", "else_arrow");
			}
				break;
			case 2: {
				DataInputStream dis = resources.open("res_cover.bmi");
				cgElse = readImage(dis, "cg_else");
				cgRoleDown = readImage(dis, "cg_role_down");
				coverBackground = readImage(dis, "cover_background");
				coverBoard = readImage(dis, "cover_board");
				coverCaption1 = readImage(dis, "cover_caption1");
				coverCaption2 = readImage(dis, "cover_caption2");
				coverText = readImage(dis, "cover_text");
				resources.close(dis);

				elseArrow = loadImage("res_else.bmi", "else_arrow");
			}
				break;
			// ==============================菜单==================================
			case 4: {
				DataInputStream dis = resources.open("res_else.bmi");
				elseArrow = readImage(dis, "else_arrow");
				elseMenuText = readImage(dis, "else_menu_text");
				elseReturn = readImage(dis, "else_return");
				elseTable = readImage(dis, "else_table");
				resources.close(dis);
			}
				break;
			case 5: {
				DataInputStream dis = resources.open("res_else.bmi");
				elseArrow = readImage(dis, "else_arrow");
				elseOptionsText = readImage(dis, "else_options_text");
				elseReturn = readImage(dis, "else_return");
				elseTable = readImage(dis, "else_table");
				resources.close(dis);
			}
				break;
			case 6: {
				DataInputStream dis = resources.open("res_else.bmi");
				elseFrame = readImage(dis, "else_frame");
				elseTable = readImage(dis, "else_table");

				resources.close(dis);
			}
				break;
			case 7:
			case 8: {
				DataInputStream dis = resources.open("res_else.bmi");
				elseReturn = readImage(dis, "else_return");
				elseTable = readImage(dis, "else_table");
				elseUpdown = readImage(dis, "else_updown");
				resources.close(dis);

				uiNumber = loadImage("res_ui.bmi", "ui_number");
			}
				break;
			case 9:
				elseTable = loadImage("res_else.bmi", "else_table");
				elseWordResult = loadImage("res_else.bmi", "else_word_result");
				selectFreeWord2 = loadImage("res_select.bmi", "select_free_word2");
				selectModeWord = loadImage("res_select.bmi", "select_mode_word");

				// Result screen: slot 0 gets the sheet for the player's country. Then it loads
				// either both opponents' sheets or only the extra hero's sheet, each chosen with
				// countryOf. This runs before unloadGame, while model.units still exists.
				loadHeadImage(GameController.countryOf(model.units[0].mode), 0);

				if (!model.storyDone) {
					for (int k = 0; k < 2; ++k) {
						loadHeadImage(GameController.countryOf(model.slots[k]), k + 1);
					}
				} else {
					loadHeadImage(GameController.countryOf(model.extraId), 1);
				}
				break;
			case 10: {
				DataInputStream dis = resources.open("res_cover.bmi");
				cgRoleBody = readImage(dis, "cg_role_body");
				cgRoleHead = readImage(dis, "cg_role_head");
				resources.close(dis);
			}
				break;
			default:
				break;
			}
		}
		// Recorded last because every pass above compares against the old scene. paint and
		// keyReleased dispatch on the new scene as soon as this returns.
		model.setScene(scene);
	}
	/**
	 * Loads the image set for selection state 1 (table and mode), 2 (campaign map) or 3 (free
	 * match). States 2 and 3 also pull dialog, name-plate and number images from other archives.
	 * unloadSelect with the same state frees the same fields.
	 */
	public final void loadSelect(int state) {
		System.gc();
		// 载入图片
		DataInputStream dis = resources.open("res_select.bmi");
		// The arrow is read first for every state. The reads that follow in each case ask for
		// entries in ascending name order, as every shared-stream read in this class does.
		selectArrow = readImage(dis, "select_arrow");
		switch (state) {
		case 1: {
			selectModeBoard = readImage(dis, "select_mode_board");
			selectModeButton = readImage(dis, "select_mode_button");
			selectModeWord = readImage(dis, "select_mode_word");
			resources.close(dis);

			// Mode choice shows the type-1 sheet in slot 0; confirming a non-quick mode swaps it
			// for the type-3 sheet in keyReleased.
			loadHeadImage((byte) 1, 0);
		}
			break;
		case 2:
			selectMapAll = readImage(dis, "select_map_all");
			selectMapBoard = readImage(dis, "select_map_board");
			selectMapCity = readImage(dis, "select_map_city");
			selectMapNumber = readImage(dis, "select_map_number");
			selectMapOver = readImage(dis, "select_map_over");
			selectMapShu = readImage(dis, "select_map_shu");
			selectMapWei = readImage(dis, "select_map_wei");
			selectMapWord = readImage(dis, "select_map_word");
			selectMapWu = readImage(dis, "select_map_wu");
			resources.close(dis);

			uiDialogBottom = loadImage("res_ui.bmi", "ui_dialog_bottom");
			uiDialogTop = loadImage("res_ui.bmi", "ui_dialog_top");
			uiCursor2 = loadImage("res_ui.bmi", "ui_cursor2");
			elseBoardHead = loadImage("res_else.bmi", "else_board_head");
			elseName = loadImage("res_else.bmi", "else_name");
			elseUpdown = loadImage("res_else.bmi", "else_updown");
			break;
		case 3:
			selectFreePreview = readImage(dis, "select_free_preview");
			selectFreeWord1 = readImage(dis, "select_free_word1");
			selectFreeWord2 = readImage(dis, "select_free_word2");
			resources.close(dis);

			loadHeadImage((byte) 1, 0);
			loadHeadImage((byte) 0, 1);

			uiDialogBottom = loadImage("res_ui.bmi", "ui_dialog_bottom");
			uiDialogTop = loadImage("res_ui.bmi", "ui_dialog_top");

			elseBoardHead = loadImage("res_else.bmi", "else_board_head");
			elseName = loadImage("res_else.bmi", "else_name");

			uiNumber = loadImage("res_ui.bmi", "ui_number");
			break;
		default:
			break;
		}
	}
	public final void unloadSelect(int state) {
		selectArrow = null;
		switch (state) {
		case 1:
			selectModeBoard = selectModeButton = selectModeWord = null;
			unloadHeadImage(0);
			break;
		case 2:
			selectMapAll = selectMapBoard = selectMapCity = selectMapNumber = selectMapOver = selectMapShu = selectMapWei = selectMapWord = selectMapWu = null;
			uiDialogBottom = uiDialogTop = uiCursor2 = elseBoardHead = elseName = elseUpdown = null;
			break;
		case 3:
			selectFreePreview = selectFreeWord1 = selectFreeWord2 = null;
			unloadHeadImage(0);
			unloadHeadImage(1);
			uiDialogBottom = uiDialogTop = null;
			elseBoardHead = elseName = uiNumber = null;
			break;
		default:
			break;
		}
		System.gc();
	}
	/**
	 * Map entries are named after the map number, so map 2 reads map2, map2_bottom and map2_side.
	 * Map 3 uses the second desk image and every other map uses the first.
	 */
	private void loadMap(byte map) {
		System.gc();
		// 载入图片
		DataInputStream dis = resources.open("res_map.bmi");
		mapBackground = readImage(dis, new StringBuffer("map").append(map).toString());
		mapBottom = readImage(dis, new StringBuffer("map").append(map).append("_bottom").toString());
		mapSide = readImage(dis, new StringBuffer("map").append(map).append("_side").toString());
		resources.close(dis);
		// The desk comes from another archive, so it is read after the map stream is closed.
		if (map != 3) {
			uiDesk = loadImage("res_ui.bmi", "ui_desk1");
		} else {
			uiDesk = loadImage("res_ui.bmi", "ui_desk2");

		}
	}
	/**
	 * The type selects the sheet: 0, 1, 2 and 3 load the wei, shu, wu and luan sheets. Callers
	 * pass countryOf or tierByFour results. Any other type leaves the slot unchanged, so a cleared
	 * slot stays null.
	 */
	private void loadHeadImage(byte type, int index) {
		System.gc();
		switch (type) {
		case 0:
			headImages[index] = loadImage("res_else.bmi", "else_head_wei");
			break;
		case 1:
			headImages[index] = loadImage("res_else.bmi", "else_head_shu");
			break;
		case 2:
			headImages[index] = loadImage("res_else.bmi", "else_head_wu");
			break;
		case 3:
			headImages[index] = loadImage("res_else.bmi", "else_head_luan");
			break;
		default:
			break;
		}
	}
	private void unloadHeadImage(int index) {
		headImages[index] = null;
		System.gc();
	}
	/**
	 * Loads body and face for one role number 1 to 17 from the role archive. Other numbers read
	 * nothing but still open and close the archive. The loading scene calls it for each entry of
	 * model.slots, and unloadGame clears the same pairs by unit mode.
	 */
	public final void loadRole(byte index) {
		System.gc();
		// 载入图片
		DataInputStream dis = resources.open("res_role.bmi");
		switch (index) {
		case 1:
			mengdeBody = readImage(dis, "role_mengde_body");
			mengdeFace = readImage(dis, "role_mengde_face");
			break;
		case 2:
			wenyuanBody = readImage(dis, "role_wenyuan_body");
			wenyuanFace = readImage(dis, "role_wenyuan_face");
			break;
		case 3:
			yuanrangBody = readImage(dis, "role_yuanrang_body");
			yuanrangFace = readImage(dis, "role_yuanrang_face");
			break;
		case 4:
			zhongkangBody = readImage(dis, "role_zhongkang_body");
			zhongkangFace = readImage(dis, "role_zhongkang_face");
			break;
		case 5:
			zhongdaBody = readImage(dis, "role_zhongda_body");
			zhongdaFace = readImage(dis, "role_zhongda_face");
			break;
		case 6:
			xuandeBody = readImage(dis, "role_xuande_body");
			xuandeFace = readImage(dis, "role_xuande_face");
			break;
		case 7:
			yunchangBody = readImage(dis, "role_yunchang_body");
			yunchangFace = readImage(dis, "role_yunchang_face");
			break;
		case 8:
			yideBody = readImage(dis, "role_yide_body");
			yideFace = readImage(dis, "role_yide_face");
			break;
		case 9:
			kongmingBody = readImage(dis, "role_kongming_body");
			kongmingFace = readImage(dis, "role_kongming_face");
			break;
		case 10:
			zilongBody = readImage(dis, "role_zilong_body");
			zilongFace = readImage(dis, "role_zilong_face");
			break;
		case 11:
			zhongmouBody = readImage(dis, "role_zhongmou_body");
			zhongmouFace = readImage(dis, "role_zhongmou_face");
			break;
		case 12:
			gongjinBody = readImage(dis, "role_gongjin_body");
			gongjinFace = readImage(dis, "role_gongjin_face");
			break;
		case 13:
			gongfuBody = readImage(dis, "role_gongfu_body");
			gongfuFace = readImage(dis, "role_gongfu_face");
			break;
		case 14:
			xiaoqiaoBody = readImage(dis, "role_xiaoqiao_body");
			xiaoqiaoFace = readImage(dis, "role_xiaoqiao_face");
			break;
		case 15:
			zijingBody = readImage(dis, "role_zijing_body");
			zijingFace = readImage(dis, "role_zijing_face");
			break;
		case 16:
			fengxianBody = readImage(dis, "role_fengxian_body");
			fengxianFace = readImage(dis, "role_fengxian_face");
			break;
		case 17:
			diaochanBody = readImage(dis, "role_diaochan_body");
			diaochanFace = readImage(dis, "role_diaochan_face");
			break;
		default:
			break;
		}
		resources.close(dis);
	}
	/**
	 * Score panel images and the name-plate sheet. unloadScore drops all three, including
	 * elseName, which loadWordDialog and the select sets also assign.
	 */
	public final void loadScore() {
		System.gc();
		DataInputStream dis = resources.open("res_ui.bmi");
		uiScoreBoard = readImage(dis, "ui_score_board");
		uiScoreText = readImage(dis, "ui_score_text");
		resources.close(dis);
		elseName = loadImage("res_else.bmi", "else_name");
	}
	public final void unloadScore() {
		uiScoreBoard = uiScoreText = elseName = null;
		System.gc();
	}
	/**
	 * Card images for play: the flying deal card, the bid cursor and the bid glyphs.
	 */
	public final void loadCards() {
		System.gc();
		DataInputStream dis = resources.open("res_ui.bmi");
		// Skipped when present because switchScene already read the card back for the loading
		// screen.
		if (cardBack == null) {
			cardBack = readImage(dis, "card_back");
		}
		cardDeal = readImage(dis, "card_deal");
		uiCursor2 = readImage(dis, "ui_cursor2");
		uiWord2 = readImage(dis, "ui_word2");
		resources.close(dis);
	}
	public final void unloadCards() {
		cardBack = cardDeal = uiCursor2 = uiWord2 = null;
		System.gc();
	}
	/**
	 * Type 1 loads the bomb card effect and type 2 the king card effect. Other types leave
	 * effectCard as it was.
	 */
	public final void loadEffect(byte type) {
		switch (type) {
		case 1:
			effectCard = loadImage("res_effect.bmi", "effect_card_bomb");
			break;
		case 2:
			effectCard = loadImage("res_effect.bmi", "effect_card_king");
			break;
		default:
			break;
		}
	}
	public final void unloadEffect() {
		effectCard = null;
		System.gc();
	}
	public final void loadWordDialog() {
		uiWord3 = loadImage("res_ui.bmi", "ui_word3");
		elseName = loadImage("res_else.bmi", "else_name");
	}
	public final void unloadWordDialog() {
		uiWord3 = elseName = null;
	}
	/**
	 * Decodes the entry name + ".png" from an archive stream the caller has already opened. The
	 * caller owns the stream and closes it after its last read.
	 */
	private Image readImage(DataInputStream dis, String name) {
		Image img = null;
		final byte[] data;
		return img = Image.createImage(data = resources.readEntry(dis, new StringBuffer(String.valueOf(name)).append(".png").toString()), 0, data.length);
	}
	/**
	 * Single-entry counterpart to readImage: it takes the archive path instead of an open stream
	 * and decodes entry name + ".png" from it.
	 */
	private Image loadImage(String filename, String name) {
		byte data[];
		Image img = null;
		return img = Image.createImage(data = resources.readEntryFromPath(filename, new StringBuffer(String.valueOf(name)).append(".png").toString()), 0, data.length);
	}
	/**
	 * Composes the match screen from back to front: map and mirrored borders, opponents' bodies,
	 * desk, HUD, deal stack, opponents' card fans and unit overlays, the player's hand and cursor,
	 * the last play, pass and bid prompts, score panel, soft-key area, speech bubble, effect and
	 * skill dialog. Seats are 0 for the player at the bottom, 1 right, 2 left and 3 top.
	 */
	private void paintBoard() {
		// 绘制地图背景
		Draw.drawImage2(bufferGraphics, mapBackground, 0, 0);
		// 绘制左侧，底部边框
		Draw.drawImage2(bufferGraphics, mapSide, 0, 169);
		Draw.drawImage2(bufferGraphics, mapBottom, 0, 274);
		// 绘制镜像
		Draw.drawImageRotated(bufferGraphics, mapSide, 120, 169, DirectGraphics.FLIP_HORIZONTAL);
		Draw.drawImageRotated(bufferGraphics, mapBottom, 120, 274, DirectGraphics.FLIP_HORIZONTAL);
		//绘制武将
		{
			// Starts at 1 because the player's own unit has no body drawn. An unknown mode leaves
			// img null for that seat.
			for (int i = 1; i < model.playerCount; ++i) {
				Image img = null;
				switch (model.units[i].mode) {
				case 1:
					img = mengdeBody;
					break;
				case 2:
					img = wenyuanBody;
					break;
				case 3:
					img = yuanrangBody;
					break;
				case 4:
					img = zhongkangBody;
					break;
				case 5:
					img = zhongdaBody;
					break;
				case 6:
					img = xuandeBody;
					break;
				case 7:
					img = yunchangBody;
					break;
				case 8:
					img = yideBody;
					break;
				case 9:
					img = kongmingBody;
					break;
				case 10:
					img = zilongBody;
					break;
				case 11:
					img = zhongmouBody;
					break;
				case 12:
					img = gongjinBody;
					break;
				case 13:
					img = gongfuBody;
					break;
				case 14:
					img = xiaoqiaoBody;
					break;
				case 15:
					img = zijingBody;
					break;
				case 16:
					img = fengxianBody;
					break;
				case 17:
					img = diaochanBody;
					break;
				default:
					break;
				}
				// Facing comes from isFlipped. bodyBounce adds the one-pixel bob set by the
				// scene-3 logic.
				if (model.units[i].isFlipped())
					Draw.drawImageRotated(bufferGraphics, img, model.units[i].bodyX, (model.units[i].bodyY + model.units[i].bodyBounce), DirectGraphics.FLIP_HORIZONTAL);
				else
					Draw.drawImage2(bufferGraphics, img, model.units[i].bodyX, (model.units[i].bodyY + model.units[i].bodyBounce));
			}
		}
		// 绘制桌子
		Draw.drawImage2(bufferGraphics, uiDesk, 0, 185);
		// 绘制镜像
		Draw.drawImageRotated(bufferGraphics, uiDesk, 120, 185, DirectGraphics.FLIP_HORIZONTAL);

		// Hand sizes for the counters and fans. Seat 3 is counted only when roleCount is 2;
		// otherwise weapon stays 0.
		int pCards = model.units[0].bufferLength;
		int wcards = model.units[1].bufferLength;
		int ecards = model.units[2].bufferLength;
		int weapon = 0;
		// Reading units[3] assumes a fourth unit exists whenever roleCount is 2.
		if (GameController.roleCount == 2) {
			weapon = model.units[3].bufferLength;
		}
		if (!hudHidden) {
			// One-role layout: the scoreboard sits at the top with the multiplier and highest bid,
			// and the bottom cards sit inside it.
			if (GameController.roleCount == 1) {
				// 绘制计分板
				Draw.drawImage2(bufferGraphics, uiBoard1, 50, 0);
				Draw.drawImageRotated(bufferGraphics, uiBoard1, 120, 0, DirectGraphics.FLIP_HORIZONTAL);
				Draw.drawImageClipped(bufferGraphics, uiWord1, 169, 10, 0, 0, 10, 10);
				Draw.drawImageClipped(bufferGraphics, uiWord1, 169, 25, 10, 0, 10, 10);

				Draw.drawNumber(bufferGraphics, uiNumber, model.multiplier, 160, 10, 8, 10, 0, false, 1);
				Draw.drawNumber(bufferGraphics, uiNumber, model.highestBid, 160, 25, 8, 10, 0, false, 1);

				// Bottom cards show as backs during uiStates 1 to 3 until bottomRevealed is set,
				// and face up in states 4 to 7; they are spaced 30 pixels apart from x 62.
				switch (model.uiState) {
				case 1:
				case 2:
				case 3:
					for (int i = 0; i < model.bottomCards.length; ++i) {
						if (!model.bottomRevealed) {
							Draw.drawImage2(bufferGraphics, cardBack, 62 + i * 30, 4);
						} else {
							paintCardSlot(model.bottomCards[i], 62 + i * 30, 4);
						}
					}

					break;
				case 4:
				case 5:
				case 6:
				case 7:
					for (int i = 0; i < model.bottomCards.length; ++i) {
						paintCardSlot(model.bottomCards[i], 62 + i * 30, 4);
					}
					break;
				default:
					break;
				}
			} else {
				// 绘制计分板
				Draw.drawImage2(bufferGraphics, uiBoard1, 50, -32);
				Draw.drawImageRotated(bufferGraphics, uiBoard1, 120, -32, DirectGraphics.FLIP_HORIZONTAL);
				Draw.drawImageClipped(bufferGraphics, uiWord1, 100, 1, 0, 0, 10, 10);
				Draw.drawImageClipped(bufferGraphics, uiWord1, 142, 1, 10, 0, 10, 10);

				Draw.drawNumber(bufferGraphics, uiNumber, model.multiplier, 91, 1, 8, 10, 0, false, 1);
				Draw.drawNumber(bufferGraphics, uiNumber, model.highestBid, 133, 1, 8, 10, 0, false, 1);

				Draw.drawImage2(bufferGraphics, uiBoard2, 108, 85);
				Draw.drawImageRotated(bufferGraphics, uiBoard2, 100, 85, DirectGraphics.FLIP_HORIZONTAL);
				Draw.drawImageClipped(bufferGraphics, uiWord1, 123, 91, 20, 0, 10, 10);
				// During dealing (uiState 1) counters show dealtCount, so they climb with the
				// animation. Later they show the real hand length.
				if (model.uiState == 1) {
					Draw.drawNumber(bufferGraphics, uiNumber, model.units[3].dealtCount, 114, 91, 8, 10, 0, false, 1);
				} else {
					Draw.drawNumber(bufferGraphics, uiNumber, weapon, 114, 91, 8, 10, 0, false, 1);
				}
				// Skill bar: a strip hitCount pixels wide, plus one 2x3 pip per skillLevel, 3
				// pixels apart.
				if (model.skillMode) {
					Draw.drawImage2(bufferGraphics, uiSkill, 108, 107);
					Draw.fillRect(bufferGraphics, 110, 109, model.units[3].hitCount, 3, 16714507);
					for (int i = 0; i < model.units[3].skillLevel; ++i) {
						Draw.fillRect(bufferGraphics, 122 + i * 3, 109, 2, 3, 16714507);
					}
				}
			}

			/// 绘制右侧
			Draw.drawImageRotated(bufferGraphics, uiBoard2, 208, 115, DirectGraphics.FLIP_HORIZONTAL);
			Draw.drawImageClipped(bufferGraphics, uiWord1, 229, 121, 20, 0, 10, 10);
			if (model.uiState == 1) {
				Draw.drawNumber(bufferGraphics, uiNumber, model.units[1].dealtCount, 220, 121, 8, 10, 0, false, 1);
			} else {
				Draw.drawNumber(bufferGraphics, uiNumber, wcards, 220, 121, 8, 10, 0, false, 1);
			}
			if (model.skillMode) {
				Draw.drawImageRotated(bufferGraphics, uiSkill, 216, 137, DirectGraphics.FLIP_HORIZONTAL);
				// The right seat's bar is right-aligned. It starts at 229 + (9 - hitCount) with
				// width hitCount, so it ends at x 238; for example, hitCount 4 fills x 234 to 237.
				// Its pips run leftward from x 224.
				Draw.fillRect(bufferGraphics, 229 + (9 - model.units[1].hitCount), 139, model.units[1].hitCount, 3, 16714507);
				for (int i = 0; i < model.units[1].skillLevel; ++i) {
					Draw.fillRect(bufferGraphics, 224 - i * 3, 139, 2, 3, 16714507);
				}
			}

			/// 绘制左侧
			Draw.drawImage2(bufferGraphics, uiBoard2, 0, 115);
			Draw.drawImageClipped(bufferGraphics, uiWord1, 17, 121, 20, 0, 10, 10);
			if (model.uiState == 1) {
				Draw.drawNumber(bufferGraphics, uiNumber, model.units[2].dealtCount, 8, 121, 8, 10, 0, false, 1);
			} else {
				Draw.drawNumber(bufferGraphics, uiNumber, ecards, 8, 121, 8, 10, 0, false, 1);
			}
			if (model.skillMode) {
				Draw.drawImage2(bufferGraphics, uiSkill, 0, 137);
				Draw.fillRect(bufferGraphics, 2, 139, model.units[2].hitCount, 3, 16714507);
				for (int i = 0; i < model.units[2].skillLevel; ++i) {
					Draw.fillRect(bufferGraphics, 14 + i * 3, 139, 2, 3, 16714507);
				}
			}

			if (model.skillMode) {
				Draw.drawImage2(bufferGraphics, uiSkill, 95, 310);
				Draw.fillRect(bufferGraphics, 97, 312, model.units[0].hitCount, 3, 16714507);
				for (int i = 0; i < model.units[0].skillLevel; ++i) {
					Draw.fillRect(bufferGraphics, 109 + i * 3, 312, 2, 3, 16714507);
				}
			}
			// Floating number over the marked seat. py - (markerFrame >> 1) lifts it one pixel
			// every two frames, 5 pixels by frame 10, when paint hides it.
			if (model.skillMode && markerVisible) {
				int px = 0;
				int py = 0;
				// 目标标记
				switch (markerSeat) {
				case 0:
					px = 107;
					py = 311;
					break;
				case 1:
					px = 228;
					py = 140;
					break;
				case 2:
					px = 12;
					py = 140;
					break;
				case 3:
					px = 120;
					py = 47;
					break;
				default:
					break;
				}
				// Seat anchors match the skill bars above, except seat 3, which has its own top
				// position.
				Draw.drawNumber(bufferGraphics, effectNumber, effectValue, px, py - (markerFrame >> 1), 5, 7, 0, true, 1);
			}
			/// 绘制地主牌
			switch (model.landlordSeat) {
			// Landlord badge beside the owning seat's counter. Any value outside 0 to 3 draws no
			// badge.
			case 0:
				Draw.drawImage2(bufferGraphics, uiLord, 122, 307);
				break;
			case 1:
				Draw.drawImage2(bufferGraphics, uiLord, 221, 102);
				break;
			case 2:
				Draw.drawImage2(bufferGraphics, uiLord, 7, 102);
				break;
			case 3:
				Draw.drawImage2(bufferGraphics, uiLord, 114, 71);
				break;
			default:
				break;
			}
		}
		// Deal phase: counts switch to dealtCount, and the stack shows itm + 1 layers, 2 pixels
		// apart. For example, 34 cards left with one role gives itm 3 and layers at y 205, 203,
		// 201 and 199.
		if (model.uiState == 1) {
			pCards = model.units[0].dealtCount;
			wcards = model.units[1].dealtCount;
			ecards = model.units[2].dealtCount;

			int x = 0;
			int y = 0;
			int itm;
			if (GameController.roleCount == 1)
				itm = cardsToDeal / 10;
			else
				itm = cardsToDeal / 20;
			// The single flying card is offset 35 pixels sideways or 15 to 20 vertically toward
			// dealSeat.
			switch (dealSeat) {
			case 0:
				y = 20;
				break;
			case 1:
				x = 35;
				break;
			case 2:
				x = -35;
				break;
			case 3:
				y = -15;
				break;
			default:
				break;
			}
			Draw.drawImage2(bufferGraphics, cardDeal, x + 112, y + 205);
			for (int i = 0; i < itm + 1; ++i) {
				Draw.drawImage2(bufferGraphics, cardDeal, 112, 205 - (i << 1));
			}
		}
		// Opponents' fans are capped at 20 cards for drawing, so larger hands look the same.
		if (wcards > 20) {
			wcards = 20;
		}
		if (ecards > 20) {
			ecards = 20;
		}

		// Up to 10 cards draw one clipped slice of cardNpc, 20 + 2(n - 1) wide and 7 + 2(n - 1)
		// high, taken from offset (10 - n) * 2, so the slice grows with the count. 11 to 20 cards
		// draw two shifted copies. For example, 4 cards give a 26x13 slice from offset 12, drawn
		// at x 176, y 211.
		if (wcards > 0) {
			if (wcards > 20) {
				wcards = 20;
			}
			int y, width, height;
			y = (wcards << 1) + 5;
			width = 20 + (wcards - 1 << 1);
			height = 7 + (wcards - 1 << 1);
			if (wcards < 11) {
				Draw.drawImageRotatedClipped(bufferGraphics, cardNpc, 180 - wcards, 217 - (y >> 1), 10 - wcards << 1, 10 - wcards << 1, width, height, DirectGraphics.FLIP_HORIZONTAL);
			} else if (wcards < 21) {
				Draw.drawImageRotated(bufferGraphics, cardNpc, 180 - (wcards - 10 << 1) - (20 - wcards), 217 - (y >> 1), DirectGraphics.FLIP_HORIZONTAL);
				Draw.drawImageRotated(bufferGraphics, cardNpc, 180 - (20 - wcards), 217 - ((20 - wcards << 1) + 5 >> 1), DirectGraphics.FLIP_HORIZONTAL);
			}
		}
		if (ecards > 0) {
			if (ecards > 20) {
				ecards = 20;
			}
			int y, width, height;
			y = (ecards << 1) + 5;
			width = 20 + (ecards - 1 << 1);
			height = 7 + (ecards - 1 << 1);
			if (ecards < 11) {
				Draw.drawImageClipped(bufferGraphics, cardNpc, 22 + (20 - ecards), 217 - (y >> 1), 0, 10 - ecards << 1, width, height);
			} else if (ecards < 21) {
				Draw.drawImage2(bufferGraphics, cardNpc, 22 + (ecards - 10 << 1) + (20 - ecards), 217 - (y >> 1));
				Draw.drawImage2(bufferGraphics, cardNpc, 22 + (20 - ecards), 217 - ((20 - ecards << 1) + 5 >> 1));
			}
		}
		// Unit overlays are painted after the fans so they sit on top of them.
		for (int i = 1; i < model.playerCount; ++i) {
			model.units[i].paint(bufferGraphics);
		}

		// Over 20 cards, indices 20 and up form an upper row 18 pixels higher. It is right-aligned
		// through gap = (n - 20) * 11 + 17, and the first 20 run from x 1 along the bottom. For
		// example, 23 cards give gap 50 and upper cards at x 188, 199 and 210.
		if (pCards > 20) {
			int gap = (pCards - 20) * 11 + 17;
			for (int i = 20; i < pCards; ++i) {
				int y;
				// A selected card sits 5 pixels higher (256 instead of 261). A null selectedCards
				// means nothing is raised.
				if (model.selectedCards != null && model.selectedCards[i]) {
					y = 256;
				} else {
					y = 261;
				}
				paintCardSlot(model.units[0].buffer[i], 238 - gap + (i - 20) * 11, y - 18);
			}
			for (int i = 0; i < 20; ++i) {
				int y;
				if (model.selectedCards != null && model.selectedCards[i]) {
					y = 256;
				} else {
					y = 261;
				}
				paintCardSlot(model.units[0].buffer[i], 1 + i * 11, y);
			}
			int xFactor1 = 0;
			if (model.selectedCards != null && model.selectedCards[model.cardCursor]) {
				xFactor1 = -5;
			}
			// The cursor shows only on the player's turn in uiState 5, while cursorShown is false
			// and the score panel is closed. It rises 5 pixels over a selected card and animates
			// with blinkFrame.
			if (!model.cursorShown && model.currentSeat == 0 && model.uiState == 5 && !model.scoreShown) {
				if (model.cardCursor > 19) {
					Draw.drawFrame(bufferGraphics, uiCursor1, 238 - gap + (model.cardCursor - 20) * 11, xFactor1 + 261 - 32, 10, 13, blinkFrame);
				} else {
					Draw.drawFrame(bufferGraphics, uiCursor1, 1 + model.cardCursor * 11, xFactor1 + 261 - 14, 10, 13, blinkFrame);
				}
			}
		} else {
			// Up to 20 cards are centred: width n * 11 + 17 and left edge (240 - width) / 2. For
			// example, 17 cards give width 204 and start at x 18.
			int width = pCards * 11 + 17;
			for (int i = 0; i < pCards; ++i) {
				int y;
				if (model.selectedCards != null && model.selectedCards[i]) {
					y = 256;
				} else {
					y = 261;
				}
				paintCardSlot(model.units[0].buffer[i], (240 - width >> 1) + i * 11, y);
			}
			int xFactor = 0;
			if (model.selectedCards != null && model.selectedCards[model.cardCursor]) {
				xFactor = -5;
			}
			if (!model.cursorShown && model.currentSeat == 0 && model.uiState == 5 && !model.scoreShown) {
				Draw.drawFrame(bufferGraphics, uiCursor1, (240 - width >> 1) + model.cardCursor * 11, xFactor + 261 - 14, 10, 13, blinkFrame);
			}
		}

		/* -------------------上一手出牌绘制--------------------- */
		if (model.lastPlayer != -1 && model.lastCards != null) {
			// Last play anchors: centred low for seat 0, right-aligned to end at x 190 for seat 1,
			// from x 50 for seat 2, and centred higher for seat 3. A lastPlayer of -1 or null
			// lastCards draws nothing.
			int width = model.lastCards.length * 11 + 17;
			int gap = 0;
			int gyt = 0;
			switch (model.lastPlayer) {
			case 0:
				gap = 240 - width >> 1;
				gyt = 221;
				break;
			case 1:
				gap = 190 - width;
				gyt = 190;
				break;
			case 2:
				gap = 50;
				gyt = 190;
				break;
			case 3:
				gap = 240 - width >> 1;
				gyt = 170;
				break;
			default:
				break;
			}

			for (int i = 0; i < model.lastCards.length; ++i) {
				paintCardSlot(model.lastCards[i], gap + i * 11, gyt);
			}
		}

		/* -----操作提示------- */
		if (model.passSeat != -1) {
			// A passSeat of -1 means there is no pass to show. paintTargetBox also requires
			// cardWaiting or cursorShown.
			paintTargetBox(model.passSeat, 0);
		}
		// 叫分阶段的选择框
		if (model.uiState == 3 && !model.biddingDone) {
			// Bidding on the player's turn shows the option row; on a computer's turn it shows
			// that seat's bid bubble instead.
			if (model.currentSeat == 0) {
				// The options are 0 (pass) and every bid above highestBid up to 3, each in a
				// 35-pixel box with columns 40 apart. The row is centred as if it held waitTicks
				// boxes. For example, highestBid 1 leaves 0, 2 and 3, and waitTicks 3 gives a
				// 115-wide row starting at x 62.
				int tx = model.waitTicks * 35 + (model.waitTicks - 1) * 5;
				int col = 0;
				for (int j = 0; j < 4; ++j) {
					if (j == 0 || j > model.highestBid) {
						int px = (240 - tx >> 1) + col * 40;
						drawDialogFrame(px, 166, 35, 16);
						if (j > 0) {
							// Bid j uses the glyph at x (j - 1) * 6 plus the suffix glyph at 32;
							// pass uses the two glyphs at 18 and 25.
							Draw.drawImageClipped(bufferGraphics, uiWord2, px + 8, 170, (j - 1) * 6, 0, 6, 8);
							Draw.drawImageClipped(bufferGraphics, uiWord2, px + 18, 170, 32, 0, 9, 8);
						} else {
							Draw.drawImageClipped(bufferGraphics, uiWord2, px + 8, 170, 18, 0, 7, 8);
							Draw.drawImageClipped(bufferGraphics, uiWord2, px + 20, 170, 25, 0, 7, 8);
						}
						if (model.cardCursor == j)
							Draw.drawImage2(bufferGraphics, uiCursor2, px + 15, 161);
						++col;
					}
				}
			} else {
				paintTargetBox(model.currentSeat, 1);
			}
		}
		// The panel slides in from the right at x = 240 - panelSlide and rests at x 32. The board
		// image plus its mirror at x + 88 form the panel, and player rows are 19 pixels apart.
		if (model.scoreShown) {
			int x = 240 - panelSlide;
			Draw.drawImage2(bufferGraphics, uiScoreBoard, x, 80);
			Draw.drawImageRotated(bufferGraphics, uiScoreBoard, x + 88, 80, DirectGraphics.FLIP_HORIZONTAL);
			Draw.drawImage2(bufferGraphics, uiScoreText, x + 29, 107);
			for (int i = 0; i < 4; ++i) {
				Draw.drawLine(bufferGraphics, x + 23, 120 + i * 19, x + 153, 120 + i * 19, 13140016);
				Draw.drawLine(bufferGraphics, x + 23, 121 + i * 19, x + 153, 121 + i * 19, 14724415);
				Draw.drawLine(bufferGraphics, x + 23, 122 + i * 19, x + 153, 122 + i * 19, 13140016);
			}

			Draw.drawLine(bufferGraphics, x + 60, 105, x + 60, 195, 13140016);
			Draw.drawLine(bufferGraphics, x + 86, 105, x + 86, 195, 13140016);
			Draw.drawLine(bufferGraphics, x + 112, 105, x + 112, 195, 13140016);

			for (int i = 0; i < model.playerCount; ++i) {
				// (mode - 1) * 11 selects the role's row in the 11-pixel-high name sheet; the same
				// indexing is used wherever elseName is clipped.
				Draw.drawImageClipped(bufferGraphics, elseName, x + 24, 126 + i * 19, 0, (model.units[i].mode - 1) * 11, 36, 11);
				Draw.drawNumber(bufferGraphics, uiNumber, model.units[i].score, x + 73, 126 + i * 19, 8, 10, 0, false, 1);
				Draw.drawNumber(bufferGraphics, uiNumber, model.units[i].bombCount, x + 99, 126 + i * 19, 8, 10, 0, true, 1);
				if (model.units[i].roundScore < 0) {
					Draw.drawNumber(bufferGraphics, uiNumber, model.units[i].roundScore, x + 133, 126 + i * 19, 8, 10, 0, true, 1);
				} else {
					Draw.drawNumber(bufferGraphics, uiNumber, model.units[i].roundScore, x + 133, 126 + i * 19, 8, 10, 0, false, 1);
				}
			}
		}

		/* 绘制按钮逻辑 */
		if (model.uiState == 7) {
			// After a round (uiState 7) the soft-key labels replace the menu icon. keyReleased
			// matches them: -7 continues and -6 opens the menu.
			Draw.drawOutlinedText(bufferGraphics, "菜单", 5, 320 - Draw.fontHeight - 1, 16706216, 5648651, 0);
			Draw.drawOutlinedText(bufferGraphics, "继续", 235, 320 - Draw.fontHeight - 1, 16706216, 5648651, 24);
		} else {
			Draw.drawImage2(bufferGraphics, uiMenu, 3, 307);
		}
		/* 显示技能，牌面，阶段，伤害对话框 */
		if (model.tipsOn && model.tipShown) {
			// Speech bubble for opponents only; a tipUnit of 0 draws nothing. The box is tipWidth
			// by tipHeight inside a 7-pixel side border and a 5-pixel top and bottom border. It is
			// built from corner images, edge lines and fills, and its arrow at tx, ty points
			// toward the speaker, flipped for seat 1.
			byte seat = model.tipUnit;
			if (seat != 0) {
				int dx = 0;
				int dy = 0;
				int tx = 0;
				int ty = 0;
				int trans = 0;
				// Seat 1's bubble is right-aligned to x 185 and seat 2's starts at x 48. Both sit
				// on y 150, and seat 3's sits 40 pixels higher on y 110.
				switch (seat) {
				case 1:
					dx = 185 - model.tipWidth;
					dy = 150 - model.tipHeight;
					tx = dx + 7 + model.tipWidth + 7 - 13;
					ty = dy + 5 + model.tipHeight + 5 - 3;
					trans = DirectGraphics.FLIP_HORIZONTAL;
					break;
				case 2:
					dx = 48;
					dy = 150 - model.tipHeight;
					tx = 51;
					ty = dy + 5 + model.tipHeight + 5 - 3;
					break;
				case 3:
					dx = 120;
					dy = 110 - model.tipHeight;
					tx = 123;
					ty = dy + 5 + model.tipHeight + 5 - 3;
					break;
				default:
					break;
				}
				// 开始绘制
				Draw.drawImage2(bufferGraphics, uiDialogTop, dx, dy);
				Draw.drawImage2(bufferGraphics, uiDialogBottom, dx, dy + 5 + model.tipHeight);
				Draw.drawImageRotated(bufferGraphics, uiDialogTop, dx + 7 + model.tipWidth, dy, DirectGraphics.FLIP_HORIZONTAL);
				Draw.drawImageRotated(bufferGraphics, uiDialogBottom, dx + 7 + model.tipWidth, dy + 5 + model.tipHeight, DirectGraphics.FLIP_HORIZONTAL);

				// 左右边框
				Draw.drawLine(bufferGraphics, dx, dy + 5, dx, dy + 5 + model.tipHeight - 1, 16768256);
				Draw.drawLine(bufferGraphics, dx + 1, dy + 5, dx + 1, dy + 5 + model.tipHeight - 1, 8939008);
				Draw.drawLine(bufferGraphics, dx + 7 + model.tipWidth + 7 - 1, dy + 5, dx + 7 + model.tipWidth + 7 - 1, dy + 5 + model.tipHeight - 1, 16768256);
				Draw.drawLine(bufferGraphics, dx + 7 + model.tipWidth + 7 - 2, dy + 5, dx + 7 + model.tipWidth + 7 - 2, dy + 5 + model.tipHeight - 1, 8939008);

				// 上边框
				Draw.drawLine(bufferGraphics, dx + 7, dy, dx + 7 + model.tipWidth - 1, dy, 16768256);
				Draw.drawLine(bufferGraphics, dx + 7, dy + 1, dx + 7 + model.tipWidth - 1, dy + 1, 8939008);
				// 下边框
				Draw.drawLine(bufferGraphics, dx + 7, dy + 5 + model.tipHeight + 5 - 1, dx + 7 + model.tipWidth - 1, dy + 5 + model.tipHeight + 5 - 1, 16768256);
				Draw.drawLine(bufferGraphics, dx + 7, dy + 5 + model.tipHeight + 5 - 2, dx + 7 + model.tipWidth - 1, dy + 5 + model.tipHeight + 5 - 2, 8939008);
				Draw.drawLine(bufferGraphics, dx + 7, dy + 5 + model.tipHeight + 5 - 3, dx + 7 + model.tipWidth - 1, dy + 5 + model.tipHeight + 5 - 3, 14535816);
				Draw.drawLine(bufferGraphics, dx + 7, dy + 5 + model.tipHeight + 5 - 4, dx + 7 + model.tipWidth - 1, dy + 5 + model.tipHeight + 5 - 4, 16772795);
				Draw.drawLine(bufferGraphics, dx + 7, dy + 5 + model.tipHeight + 5 - 5, dx + 7 + model.tipWidth - 1, dy + 5 + model.tipHeight + 5 - 5, 16777198);

				Draw.fillRect(bufferGraphics, dx + 7, dy + 5, model.tipWidth, model.tipHeight, 16777198);
				Draw.fillRect(bufferGraphics, dx + 7, dy + 2, model.tipWidth, 3, 16777198);
				Draw.fillRect(bufferGraphics, dx + 2, dy + 5, 5, model.tipHeight, 16777198);
				Draw.fillRect(bufferGraphics, dx + 7 + model.tipWidth, dy + 5, 5, model.tipHeight, 16777198);

				// Wrapped text is drawn one line per font height; otherwise the single tipText
				// line is drawn.
				if (model.tipWrapped != null) {
					for (int j = 0; j < model.tipWrapped.length; ++j) {
						Draw.drawText(bufferGraphics, model.tipWrapped[j], dx + 7, dy + 5 + j * Draw.fontHeight, 0, 0);
					}
				} else {
					Draw.drawText(bufferGraphics, model.tipText, dx + 7, dy + 5, 0, 0);
				}
				Draw.drawImageRotated(bufferGraphics, uiDialogArrow, tx, ty, trans);
			}
		}
		/* 显示特效 */
		if (model.effectId != 0) {
			// Effect 1 slides left from x 200 by effectOffset, and effect 2 sits fixed near the
			// centre.
			int dx = 0;
			int dy = 0;
			switch (model.effectId) {
			case 1:
				dx = 200 - effectOffset;
				dy = 108;
				break;
			case 2:
				dx = 84;
				dy = 124;
				break;
			default:
				break;
			}
			Draw.drawImage2(bufferGraphics, effectCard, dx, dy);
		}
		// 绘制对话框
		if (model.menuOpen) {
			// The acting unit's role number picks the dialog layout; actorIndex 0 is the player.
			paintSkillDialog(model.units[model.actorIndex].mode);
		}
	}
	/**
	 * Draws the selection scene for model.mode. Mode 1 chooses table size and game mode. Mode 2
	 * walks the campaign map through model.selection 0 (story text), 1 (country), 2 (hero), 3
	 * (city) and 4 (city detail). Mode 3 sets up a free match with hero, opponent and map. Side
	 * arrows bob outward on the single frame where model.timer is 6.
	 */
	private void paintSelect() {
		Draw.drawImage2(bufferGraphics, elseTable, 0, 0);
		switch (model.mode) {
		case 1: {
			int topBackX = 109;
			int topFrontX = 96;
			int topBackY = 78;
			int topFrontY = 87;
			int bottomBackX = 56;
			int bottomFrontX = 69;
			int bottomBackY = 171;
			int bottomFrontY = 180;
			// 变换模式
			if (tableChanging || modeChanging) {
				// While a value changes, the chosen row's back and front boards trade places over
				// two frames. Timer 1 nudges them toward each other and timer 2 moves them past
				// each other; paint's scene-6 logic commits the pending value on timer 2.
				switch (model.selection) {
				case 0: {
					switch (model.timer) {
					case 1:
						topBackX += 11;
						topFrontX -= 6;
						topBackY -= 9;
						topFrontY += 5;
						break;
					case 2:
						topBackX -= 21;
						topFrontX += 26;
						topBackY += 16;
						topFrontY -= 20;
						break;
					default:
						break;
					}
				}
				break;
				case 1: {
					switch (model.timer) {
					case 1:
						bottomBackX -= 11;
						bottomFrontX += 6;
						bottomBackY -= 9;
						bottomFrontY += 5;
						break;
					case 2:
						bottomBackX += 21;
						bottomFrontX -= 26;
						bottomBackY += 16;
						bottomFrontY -= 20;
						break;
					default:
						break;
					}
				}
				break;
				default:
					break;
				}
			}
			// 绘制武将头像、模式面板
			if (!model.modeConfirm) {
				// Before confirmation, slot 0 holds the type-1 sheet showing heroes 9 and 7, and
				// the boards show roleCount and modeStep. After confirmation the type-3 sheet
				// shows 17 and 16, and the boards show the fixed rows 65 and 78 for the
				// load-or-new choice.
				drawHeroHead(headImages[0], 45, 73, 9, false);
				drawHeroHead(headImages[0], 153, 171, 7, true);

				Draw.drawImageClipped(bufferGraphics, selectModeBoard, topBackX, topBackY, 0, 46, 82, 46);
				Draw.drawImageClipped(bufferGraphics, selectModeBoard, topFrontX, topFrontY, 0, 0, 82, 46);
				Draw.drawImageClipped(bufferGraphics, selectModeBoard, bottomBackX, bottomBackY, 0, 46, 82, 46);
				Draw.drawImageClipped(bufferGraphics, selectModeBoard, bottomFrontX, bottomFrontY, 0, 0, 82, 46);
				// Word rows are 13 pixels high: the table row is roleCount - 1 and the mode row is
				// modeStep + 1.
				Draw.drawImageClipped(bufferGraphics, selectModeWord, topFrontX + 16, topFrontY + 17, 0, (GameController.roleCount - 1) * 13, 49, 13);
				Draw.drawImageClipped(bufferGraphics, selectModeWord, bottomFrontX + 16, bottomFrontY + 17, 0, (GameController.modeStep + 1) * 13, 49, 13);
				Draw.drawImage2(bufferGraphics, selectModeButton, 89, 265);
			} else {
				drawHeroHead(headImages[0], 45, 73, 17, false);
				drawHeroHead(headImages[0], 153, 171, 16, true);

				Draw.drawImageClipped(bufferGraphics, selectModeBoard, topFrontX, topFrontY, 0, 0, 82, 46);
				Draw.drawImageClipped(bufferGraphics, selectModeBoard, bottomFrontX, bottomFrontY, 0, 0, 82, 46);
				Draw.drawImageClipped(bufferGraphics, selectModeWord, topFrontX + 16, topFrontY + 17, 0, 65, 49, 13);
				Draw.drawImageClipped(bufferGraphics, selectModeWord, bottomFrontX + 16, bottomFrontY + 17, 0, 78, 49, 13);
			}
			// Arrows mark the selected row and are hidden during a swap animation. They bob only
			// for rows 0 and 1, and after confirmation the two arrow halves are swapped.
			if (!tableChanging && !modeChanging) {
				int posX1 = 0;
				int posX2 = 0;
				int posY = 0;
				int temp = 0;
				switch (model.selection) {
				case 0: {
					posX1 = 100;
					posX2 = 164;
					posY = 106;
				}
					break;
				case 1: {
					posX1 = 73;
					posX2 = 137;
					posY = 199;
				}
					break;
				case 2: {
					posX1 = 148;
					posX2 = 83;
					posY = 269;
				}
					break;
				default:
					break;
				}
				if (model.selection < 2) {
					if (model.timer == 6)
						temp = 2;
					else
						temp = 0;
				}
				if (!model.modeConfirm) {
					Draw.drawImageClipped(bufferGraphics, selectArrow, posX1 - temp, posY, 0, 0, 10, 9);
					Draw.drawImageClipped(bufferGraphics, selectArrow, posX2 + temp, posY, 10, 0, 10, 9);
				} else {
					Draw.drawImageClipped(bufferGraphics, selectArrow, posX1, posY, 10, 0, 10, 9);
					Draw.drawImageClipped(bufferGraphics, selectArrow, posX2, posY, 0, 0, 10, 9);
				}
			}
		}
		break;
		case 2: {
			// Every step except the story draws the framed panel and the chosen country's title
			// from 58-pixel columns.
			if (model.selection != 0) {
				Draw.drawOutlinedText(bufferGraphics, "请选择国家/人物", 120, 0, 0, 16777215, 17);
				Draw.drawImageClipped(bufferGraphics, elseFrame, 18, 37, 0, 0, 4, 4);
				Draw.drawImageClipped(bufferGraphics, elseFrame, 18, 298, 4, 0, 4, 4);
				Draw.drawImageClipped(bufferGraphics, elseFrame, 218, 298, 8, 0, 4, 4);
				Draw.drawLine(bufferGraphics, 22, 37, 154, 37, 14196824);
				Draw.fillRect(bufferGraphics, 22, 38, 132, 2, 9990216);
				Draw.drawLine(bufferGraphics, 22, 40, 154, 40, 15257720);
				Draw.drawLine(bufferGraphics, 18, 41, 18, 275, 14196824);
				Draw.fillRect(bufferGraphics, 19, 41, 2, 257, 9990216);
				Draw.drawLine(bufferGraphics, 21, 41, 21, 278, 15257720);
				Draw.drawLine(bufferGraphics, 22, 298, 218, 298, 15257720);
				Draw.fillRect(bufferGraphics, 22, 299, 196, 2, 9990216);
				Draw.drawLine(bufferGraphics, 22, 301, 218, 301, 14196824);
				// 右下角
				Draw.drawLine(bufferGraphics, 218, 101, 218, 298, 15257720);
				Draw.fillRect(bufferGraphics, 219, 101, 2, 197, 9990216);
				Draw.drawLine(bufferGraphics, 221, 101, 221, 298, 14196824);
				Draw.drawImage2(bufferGraphics, elseBoardHead, 154, 32);
				Draw.drawImageClipped(bufferGraphics, selectMapWord, 46, 65, model.country * 58, 0, 58, 44);
			}
			Draw.drawImage2(bufferGraphics, selectMapAll, 23, 160);
			// From the hero step on, slot 0 shows the chosen hero with its name plate. A hero
			// whose clearedStages entry is false is marked as not activated.
			if (model.selection > 1) {
				// 绘制武将头像
				drawHeroHead(headImages[0], 165, 38, model.hero, false);
				Draw.drawImageClipped(bufferGraphics, elseName, 173, 107, 0, (model.hero - 1) * 11, 35, 11);
				if (!model.clearedStages[model.hero - 1]) {
					Draw.drawOutlinedText(bufferGraphics, "未激活", 190, 70 - (Draw.fontHeight >> 1), 16777215, 0, 17);
				}
			}
			if (model.selection > 0) {
				if (model.selection < 3) {
					/* 绘制国家 */
					switch (model.country) {
					case 0:
						Draw.drawImage2(bufferGraphics, selectMapWei, 27, 165);
						break;
					case 1:
						Draw.drawImage2(bufferGraphics, selectMapShu, 23, 173);
						break;
					case 2:
						Draw.drawImage2(bufferGraphics, selectMapWu, 73, 188);
						break;
					default:
						break;
					}
					int posX1 = 0;
					int posX2 = 0;
					int posY = 0;
					int temp;
					switch (model.selection) {
					case 1: {
						posX1 = 40;
						posX2 = 99;
						posY = 85;
					}
						break;
					case 2: {
						posX1 = 156;
						posX2 = 217;
						posY = 62;
					}
						break;
					default:
						break;
					}
					if (model.timer == 6)
						temp = 2;
					else
						temp = 0;
					Draw.drawImageClipped(bufferGraphics, selectArrow, posX1 - temp, posY, 0, 0, 10, 9);
					Draw.drawImageClipped(bufferGraphics, selectArrow, posX2 + temp, posY, 10, 0, 10, 9);
					// Locked-hero notice: its box is vertically centred at py = (320 - lines *
					// fontHeight) / 2, and its width is measured from the first line only.
					if (model.lockedShown) {
						// 绘制未激活提示框
						String[] lines = model.tipLines;
						int py = 320 - model.tipLines.length * Draw.fontHeight >> 1;
						int textWidth = Draw.font.stringWidth(lines[0]);
						int h = 10 + Draw.fontHeight * lines.length - 10;
						Draw.drawImage2(bufferGraphics, uiDialogTop, 41, py);
						Draw.drawImage2(bufferGraphics, uiDialogBottom, 41, py + 5 + h);
						Draw.drawImageRotated(bufferGraphics, uiDialogTop, textWidth + 48, py, DirectGraphics.FLIP_HORIZONTAL);
						Draw.drawImageRotated(bufferGraphics, uiDialogBottom, textWidth + 48, py + 5 + h, DirectGraphics.FLIP_HORIZONTAL);
						Draw.drawLine(bufferGraphics, 41, py + 5, 41, py + 5 + h - 1, 16768256);
						Draw.drawLine(bufferGraphics, 42, py + 5, 42, py + 5 + h - 1, 8939008);
						Draw.drawLine(bufferGraphics, textWidth + 48 + 7 - 1, py + 5, textWidth + 48 + 7 - 1, py + 5 + h - 1, 16768256);
						Draw.drawLine(bufferGraphics, textWidth + 48 + 7 - 2, py + 5, textWidth + 48 + 7 - 2, py + 5 + h - 1, 8939008);
						Draw.drawLine(bufferGraphics, 48, py, 48 + textWidth - 1, py, 16768256);
						Draw.drawLine(bufferGraphics, 48, py + 1, textWidth + 48 - 1, py + 1, 8939008);
						Draw.drawLine(bufferGraphics, 48, py + 5 + h + 5 - 1, textWidth + 48 - 1, py + 5 + h + 5 - 1, 16768256);
						Draw.drawLine(bufferGraphics, 48, py + 5 + h + 5 - 2, textWidth + 48 - 1, py + 5 + h + 5 - 2, 8939008);
						Draw.drawLine(bufferGraphics, 48, py + 5 + h + 5 - 3, textWidth + 48 - 1, py + 5 + h + 5 - 3, 14535816);
						Draw.drawLine(bufferGraphics, 48, py + 5 + h + 5 - 4, textWidth + 48 - 1, py + 5 + h + 5 - 4, 16772795);
						Draw.drawLine(bufferGraphics, 48, py + 5 + h + 5 - 5, textWidth + 48 - 1, py + 5 + h + 5 - 5, 16777198);
						Draw.fillRect(bufferGraphics, 48, py + 5, textWidth, h, 16777198);
						Draw.fillRect(bufferGraphics, 48, py + 2, textWidth, 3, 16777198);
						Draw.fillRect(bufferGraphics, 43, py + 5, 5, h, 16777198);
						Draw.fillRect(bufferGraphics, textWidth + 48, py + 5, 5, h, 16777198);
						for (int j = 0; j < lines.length; ++j) {
							Draw.drawText(bufferGraphics, lines[j], 48, py + 5 + j * Draw.fontHeight, 0, 0);
						}
					}
				} else {
					// 国家边缘处理
					if (model.country == 0) {// 魏
						Draw.drawImage2(bufferGraphics, selectMapShu, 23, 173);
						Draw.drawImage2(bufferGraphics, selectMapWu, 73, 188);
					} else if (model.country == 1) {// 蜀
						Draw.drawImage2(bufferGraphics, selectMapWei, 27, 165);
						Draw.drawImage2(bufferGraphics, selectMapWu, 73, 188);
					} else if (model.country == 2) {// 吴
						Draw.drawImage2(bufferGraphics, selectMapWei, 27, 165);
						Draw.drawImage2(bufferGraphics, selectMapShu, 23, 173);
					}
					// City step: the two other countries' regions are drawn above, then every city
					// whose tierByFour(i + 1) differs from the chosen country, with a conquered
					// overlay where captured is set.
					for (int i = 0; i < model.items.length; ++i) {
						if (GameController.tierByFour(i + 1) == model.country) {
							continue;
						}
						Draw.drawImageClipped(bufferGraphics, selectMapCity, model.items[i].mapX, model.items[i].mapY, model.items[i].mapNumber * 23, 0, 23, 24);
						if (model.items[i].captured) {
							Draw.drawImage2(bufferGraphics, selectMapOver, model.items[i].mapX, model.items[i].mapY);
						}
					}
					// Step 3 marks the city at groupIndex with a cursor. Step 4 opens a detail box
					// with that city, its value and maxValue, the current defender's head from
					// slot 1 and name plate, arrows when there are several defenders, and the
					// scrolling skill message.
					if (model.selection == 3) {
						Draw.drawImage2(bufferGraphics, uiCursor2, model.items[model.groupIndex].mapX + 12, model.items[model.groupIndex].mapY - 6);
					} else if (model.selection == 4) {
						drawDialogFrame(54, 130, 131, 67);
						drawDialogFrame(54, 214, 131, Draw.fontHeight + 8);
						Draw.drawImage2(bufferGraphics, selectMapBoard, 111, 136);
						Draw.drawImageClipped(bufferGraphics, selectMapCity, 136, 139, model.items[model.groupIndex].mapNumber * 23, 0, 23, 24);
						Draw.drawNumber(bufferGraphics, selectMapNumber, model.items[model.groupIndex].value, 143, 175, 6, 8, 0, false, 2);
						Draw.drawNumber(bufferGraphics, selectMapNumber, model.items[model.groupIndex].maxValue, 150, 175, 6, 8, 0, false, 0);
						drawHeroHead(headImages[1], 58, 119, model.items[model.groupIndex].defenders[model.subIndex], false);
						Draw.drawImageClipped(bufferGraphics, elseName, 66, 178, 0, (model.items[model.groupIndex].defenders[model.subIndex] - 1) * 11, 36, 11);
						// 绘制武将切换箭头
						if (model.items[model.groupIndex].defenders.length > 1) {
							int temp;
							if (model.timer == 6)
								temp = 2;
							else
								temp = 0;
							Draw.drawImageClipped(bufferGraphics, selectArrow, 52 - temp, 150, 0, 0, 10, 9);
							Draw.drawImageClipped(bufferGraphics, selectArrow, temp + 108, 150, 10, 0, 10, 9);
						}
						// The clip keeps the scrolling message inside its box. It is reset to the
						// full screen afterward because all later drawing shares bufferGraphics.
						bufferGraphics.setClip(59, 214, 121, 26);
						Draw.drawText(bufferGraphics, model.message, 119 - textScroll, 218, 0, 0);
						bufferGraphics.setClip(0, 0, 240, 320);
					}
				}
			} else {
				// Story step: lines start 188 pixels down, spaced fontHeight + 2, and move up as
				// scrollY grows.
				bufferGraphics.setClip(19, 37, 201, 259);
				for (int j = 0; j < model.storyLines.length; ++j) {
					Draw.drawOutlinedText(bufferGraphics, model.storyLines[j], 20, 188 + (Draw.fontHeight + 2) * j - scrollY, 16777215, 3152897, 0);
				}
				bufferGraphics.setClip(0, 0, 240, 320);

				int temp = 0;
				if (model.timer == 6) {
					temp = 1;
				}
				// The arrow is drawn upright while scrollLocked and rotated 180 degrees while the
				// text scrolls.
				if (scrollLocked) {
					Draw.drawImage2(bufferGraphics, elseUpdown, 115, temp + 299);
				} else {
					Draw.drawImageRotated(bufferGraphics, elseUpdown, 115, 297 - temp, DirectGraphics.ROTATE_180);
				}
			}

		}
		break;
		case 3: {// 自由地图
			// Free match panel: slot 0 shows the player's hero on the left, and slot 1 shows the
			// opponent (subIndex), mirrored on the right, once step 1 is reached.
			Draw.drawImageClipped(bufferGraphics, elseFrame, 18, 298, 4, 0, 4, 4);
			Draw.drawImageClipped(bufferGraphics, elseFrame, 218, 298, 8, 0, 4, 4);
			Draw.drawLine(bufferGraphics, 86, 37, 154, 37, 14196824);
			Draw.fillRect(bufferGraphics, 86, 38, 68, 2, 9990216);
			Draw.drawLine(bufferGraphics, 86, 40, 154, 40, 15257720);
			Draw.drawLine(bufferGraphics, 18, 101, 18, 275, 14196824);
			Draw.fillRect(bufferGraphics, 19, 101, 2, 197, 9990216);
			Draw.drawLine(bufferGraphics, 21, 101, 21, 278, 15257720);
			Draw.drawLine(bufferGraphics, 22, 298, 218, 298, 15257720);
			Draw.fillRect(bufferGraphics, 22, 299, 196, 2, 9990216);
			Draw.drawLine(bufferGraphics, 22, 301, 218, 301, 14196824);

			// 右下角
			Draw.drawLine(bufferGraphics, 218, 101, 218, 298, 15257720);
			Draw.fillRect(bufferGraphics, 219, 101, 2, 197, 9990216);
			Draw.drawLine(bufferGraphics, 221, 101, 221, 298, 14196824);
			Draw.drawImageRotated(bufferGraphics, elseBoardHead, 16, 32, DirectGraphics.FLIP_HORIZONTAL);
			Draw.drawImage2(bufferGraphics, elseBoardHead, 154, 32);
			drawDialogFrame(56, 128, 131, 26);
			drawHeroHead(headImages[0], 23, 33, model.hero, false);
			if (model.selection > 0) {
				drawHeroHead(headImages[1], 168, 33, model.subIndex, true);
				if (model.hero == model.subIndex)
					Draw.drawOutlinedText(bufferGraphics, "重复", 188, 63 - (Draw.fontHeight >> 1), 16777215, 0, 17);
				Draw.drawImageClipped(bufferGraphics, elseName, 176, 106, 0, (model.subIndex - 1) * 11, 36, 11);
			}
			Draw.drawImageClipped(bufferGraphics, elseName, 31, 106, 0, (model.hero - 1) * 11, 36, 11);
			// Map previews are 182-pixel frames in one strip, selected by freeMap - 1.
			Draw.drawImageClipped(bufferGraphics, selectFreePreview, 29, 163, (model.freeMap - 1) * 182, 0, 182, 130);

			Draw.drawImage2(bufferGraphics, selectFreeWord2, 102, 48);

			// The hero's saved score, wins and losses are indexed by hero - 1. Negative scores are
			// drawn with drawNumber's flag set.
			if (model.freeScores[model.hero - 1] >= 0) {
				Draw.drawNumber(bufferGraphics, uiNumber, model.freeScores[model.hero - 1], 85, 136, 8, 10, 0, false, 2);
			} else {
				Draw.drawNumber(bufferGraphics, uiNumber, model.freeScores[model.hero - 1], 85, 136, 8, 10, 0, true, 2);
			}
			Draw.drawNumber(bufferGraphics, uiNumber, model.freeWins[model.hero - 1], 125, 136, 8, 10, 0, false, 2);
			Draw.drawNumber(bufferGraphics, uiNumber, model.freeLosses[model.hero - 1], 165, 136, 8, 10, 0, false, 2);
			Draw.drawImageClipped(bufferGraphics, selectFreeWord1, 90, 135, 0, 0, 11, 11);
			Draw.drawImageClipped(bufferGraphics, selectFreeWord1, 130, 135, 11, 0, 11, 11);
			Draw.drawImageClipped(bufferGraphics, selectFreeWord1, 170, 135, 22, 0, 11, 11);

			// 绘制武将切换箭头
			int temp;
			if (model.timer == 6)
				temp = 2;
			else
				temp = 0;
			if (model.selection == 0) {
				Draw.drawImageClipped(bufferGraphics, selectArrow, 17 - temp, 58, 0, 0, 10, 9);
				Draw.drawImageClipped(bufferGraphics, selectArrow, temp + 69, 58, 10, 0, 10, 9);
			} else if (model.selection == 1) {
				Draw.drawImageClipped(bufferGraphics, selectArrow, 158 - temp, 58, 0, 0, 10, 9);
				Draw.drawImageClipped(bufferGraphics, selectArrow, temp + 213, 58, 10, 0, 10, 9);
			} else if (model.selection == 2) {
				Draw.drawImageClipped(bufferGraphics, selectArrow, 16 - temp, 220, 0, 0, 10, 9);
				Draw.drawImageClipped(bufferGraphics, selectArrow, temp + 213, 220, 10, 0, 10, 9);
			}
		}
		break;
		default:
			break;
		}
	}
	/**
	 * Draws one card at px, py. IDs below cardBase are ordinary cards: the body column is (id - 1)
	 * % cardPerSuit, the value glyph column is (id - 1) / cardPerSuit at 8 pixels each, and the
	 * glyph row is (id - 1) % 2 at 16 pixels. Higher IDs get body column id - (cardBase -
	 * cardPerSuit) and no value glyph.
	 */
	private void paintCardSlot(int cardID, int px, int py) {
		int offsetX;
		int offsetY = 0;
		int frame = 0;
		if (cardID < GameController.cardBase) {
			offsetX = (cardID - 1) % GameController.cardPerSuit;
			offsetY = (cardID - 1) / GameController.cardPerSuit;
			frame = (cardID - 1) % 2;
		} else {
			offsetX = cardID - (GameController.cardBase - GameController.cardPerSuit);
		}
		// With two roles, the body column is folded to fewer columns: % 4 for ordinary cards and
		// halved for the others.
		if (GameController.roleCount == 2) {
			if (cardID < GameController.cardBase) {
				offsetX %= 4;
			} else {
				offsetX >>= 1;
			}
		}
		Draw.drawImageClipped(bufferGraphics, cardBody, px, py, offsetX * 28, 0, 28, 39);
		if (cardID < GameController.cardBase) {
			Draw.drawImageClipped(bufferGraphics, cardValue, px + 2, py + 2, offsetY << 3, frame << 4, 8, 16);
		}
	}

	/**
	 * Small bubble over a seat, drawn only while cardWaiting or cursorShown is set. operation
	 * picks the seat position. pos 0 shows the pass glyph; any other pos shows the current seat's
	 * bid, using the player's bid-row glyphs and treating 0 as pass.
	 */
	private void paintTargetBox(byte operation, int pos) {
		if (model.cardWaiting || model.cursorShown) {
			int px = 0, py = 0;
			int dx = 0, dy = 0;
			int trans = 0;
			switch (operation) {
			case 0:
				px = 103;
				py = 235;
				dx = 113;
				dy = 248;
				trans = DirectGraphics.FLIP_HORIZONTAL;
				break;
			case 1:
				px = 170;
				py = 160;
				dx = 192;
				dy = 173;
				trans = DirectGraphics.FLIP_HORIZONTAL;
				break;
			case 2:
				px = 35;
				py = 154;
				dx = 38;
				dy = 167;
				break;
			case 3:
				px = 130;
				py = 118;
				dx = 133;
				dy = 131;
				break;
			default:
				break;
			}

			drawDialogFrame(px, py, 35, 16);
			// The bubble's text comes from currentSeat rather than from operation.
			if (pos == 0) {
				Draw.drawImageClipped(bufferGraphics, uiWord1, px + 14, py + 3, 30, 0, 10, 10);
			} else {
				if (model.units[model.currentSeat].bidValue > 0) {
					Draw.drawImageClipped(bufferGraphics, uiWord2, px + 8, py + 4, (model.units[model.currentSeat].bidValue - 1) * 6, 0, 6, 8);
					Draw.drawImageClipped(bufferGraphics, uiWord2, px + 18, py + 4, 32, 0, 9, 8);
				} else {
					Draw.drawImageClipped(bufferGraphics, uiWord2, px + 8, py + 4, 18, 0, 7, 8);
					Draw.drawImageClipped(bufferGraphics, uiWord2, px + 20, py + 4, 25, 0, 7, 8);
				}
			}
			Draw.drawImageRotated(bufferGraphics, uiDialogArrow, dx, dy, trans);
		}
	}

	private void drawDialogFrame(int px, int py, int width, int height) {
		// The inner area is width - 14 by height - 10, because the corner images are placed as if
		// they were 7 wide and 5 high. For example, a 35x16 box leaves 21x6 inside, and its bottom
		// edge gets five shaded lines.
		int w = width - 14;
		int h = height - 10;

		Draw.drawImage2(bufferGraphics, uiDialogTop, px, py);
		Draw.drawImage2(bufferGraphics, uiDialogBottom, px, py + 5 + h);
		Draw.drawImageRotated(bufferGraphics, uiDialogTop, px + 7 + w, py, DirectGraphics.FLIP_HORIZONTAL);
		Draw.drawImageRotated(bufferGraphics, uiDialogBottom, px + 7 + w, py + 5 + h, DirectGraphics.FLIP_HORIZONTAL);

		// 左右边框
		Draw.drawLine(bufferGraphics, px, py + 5, px, py + 5 + h - 1, 16768256);
		Draw.drawLine(bufferGraphics, px + 1, py + 5, px + 1, py + 5 + h - 1, 8939008);
		Draw.drawLine(bufferGraphics, px + 7 + w + 7 - 1, py + 5, px + 7 + w + 7 - 1, py + 5 + h - 1, 16768256);
		Draw.drawLine(bufferGraphics, px + 7 + w + 7 - 2, py + 5, px + 7 + w + 7 - 2, py + 5 + h - 1, 8939008);
		// 上下边框
		Draw.drawLine(bufferGraphics, px + 7, py, px + 7 + w - 1, py, 16768256);
		Draw.drawLine(bufferGraphics, px + 7, py + 1, px + 7 + w - 1, py + 1, 8939008);
		Draw.drawLine(bufferGraphics, px + 7, py + 5 + h + 5 - 1, px + 7 + w - 1, py + 5 + h + 5 - 1, 16768256);
		Draw.drawLine(bufferGraphics, px + 7, py + 5 + h + 5 - 2, px + 7 + w - 1, py + 5 + h + 5 - 2, 8939008);
		Draw.drawLine(bufferGraphics, px + 7, py + 5 + h + 5 - 3, px + 7 + w - 1, py + 5 + h + 5 - 3, 14535816);
		Draw.drawLine(bufferGraphics, px + 7, py + 5 + h + 5 - 4, px + 7 + w - 1, py + 5 + h + 5 - 4, 16772795);
		Draw.drawLine(bufferGraphics, px + 7, py + 5 + h + 5 - 5, px + 7 + w - 1, py + 5 + h + 5 - 5, 16777198);
		// 填充内部
		Draw.fillRect(bufferGraphics, px + 7, py + 5, w, h, 16777198);
		Draw.fillRect(bufferGraphics, px + 7, py + 2, w, 3, 16777198);
		Draw.fillRect(bufferGraphics, px + 2, py + 5, 5, h, 16777198);
		Draw.fillRect(bufferGraphics, px + 7 + w, py + 5, 5, h, 16777198);
	}
	/**
	 * Draws the skill dialog for menuStage 0 to 3; hero is the acting role's number and picks the
	 * layout. Stage 0 offers the player two options with a scrolling message, or shows other
	 * actors' names. Stage 1 lists targets or choices. Stages 2 and 3 show cards moved by the
	 * skill from lostCards, gainedCards, bottomCards or other hands.
	 */
	private void paintSkillDialog(byte hero) {
		/* 基于对话框的游戏菜单 */
		int dx = 126;
		// Returns after each layout, so one call draws a single box set.
		switch (model.menuStage) {
		case 0:
			if (model.actorIndex == 0) {
				// These four role numbers raise the player's stage-0 box by 10 pixels; dx here is
				// the box's y coordinate.
				if (hero == 12 || hero == 1 || hero == 5 || hero == 11) {
					dx -= 10;
				}
				drawDialogFrame(79, dx, 81, 67);
				drawDialogFrame(54, dx + 70, 131, Draw.fontHeight + 8);
				// 绘制菜单选项
				Draw.drawImageClipped(bufferGraphics, uiWord3, 96, dx + 10, 0, 0, 48, 11);
				Draw.drawImageClipped(bufferGraphics, uiWord3, 114, dx + 30, 48, 0, 12, 11);
				Draw.drawImageClipped(bufferGraphics, uiWord3, 114, dx + 46, 60, 0, 12, 11);
				// Option rows are 16 pixels apart, so the highlight sits at base + (menuOption <<
				// 4).
				Draw.drawRect(bufferGraphics, 94, dx + 28 + (model.menuOption << 4), 51, 14, 0);
				// 绘制对话框消息
				bufferGraphics.setClip(59, dx + 70, 121, Draw.fontHeight + 4);
				Draw.drawText(bufferGraphics, model.message, 120 - textScroll, dx + 70 + 4, 0, 0);
				bufferGraphics.setClip(0, 0, 240, 320);
				return;
			}
			drawDialogFrame(79, 126, 81, 67);
			Draw.drawImageClipped(bufferGraphics, elseName, 102, 143, 0, (model.units[model.actorIndex].mode - 1) * 11, 36, 11);
			Draw.drawImageClipped(bufferGraphics, uiWord3, 96, 164, 0, 0, 48, 11);
			return;
		case 1:
			switch (hero) {
			case 8:
			case 13:
			case 15:
				if (model.actorIndex == 0) {
					drawDialogFrame(79, 126, 81, 67);
					// The target list shows units 1 and 2 with one role, or units 1 to 3 starting
					// 8 pixels higher with two roles. A computer actor shows only its chosen
					// targetUnit.
					if (GameController.roleCount == 1) {
						Draw.drawImageClipped(bufferGraphics, elseName, 102, 146, 0, (model.units[1].mode - 1) * 11, 36, 11);
						Draw.drawImageClipped(bufferGraphics, elseName, 102, 162, 0, (model.units[2].mode - 1) * 11, 36, 11);
						Draw.drawRect(bufferGraphics, 94, 144 + (model.menuOption << 4), 51, 14, 0);
						return;
					}
					Draw.drawImageClipped(bufferGraphics, elseName, 102, 138, 0, (model.units[1].mode - 1) * 11, 36, 11);
					Draw.drawImageClipped(bufferGraphics, elseName, 102, 154, 0, (model.units[2].mode - 1) * 11, 36, 11);
					Draw.drawImageClipped(bufferGraphics, elseName, 102, 170, 0, (model.units[3].mode - 1) * 11, 36, 11);
					Draw.drawRect(bufferGraphics, 94, 136 + (model.menuOption << 4), 51, 14, 0);
					return;
				}
				drawDialogFrame(79, 144, 81, 31);
				Draw.drawImageClipped(bufferGraphics, elseName, 102, 154, 0, (model.units[model.targetUnit].mode - 1) * 11, 36, 11);
				break;
			case 10:
				if (model.actorIndex == 0) {
					drawDialogFrame(79, 126, 81, 67);
					Draw.drawImageClipped(bufferGraphics, uiWord3, 96, 146, 72, 0, 48, 11);
					Draw.drawImageClipped(bufferGraphics, uiWord3, 96, 162, 120, 0, 48, 11);
					Draw.drawRect(bufferGraphics, 94, 144 + (model.menuOption << 4), 51, 14, 0);
					return;
				}
				drawDialogFrame(79, 144, 81, 31);
				Draw.drawImageClipped(bufferGraphics, uiWord3, 96, 154, 72 + model.menuOption * 48, 0, 48, 11);
				return;
			default:
				break;
			}
			return;
		case 2:
			switch (hero) {
			case 2:
			case 4:
			case 14: {
				drawDialogFrame(72, 123, 96, 74);
				Draw.drawImageClipped(bufferGraphics, elseName, 85, 133, 0, (model.units[model.actorIndex].mode - 1) * 11, 36, 11);
				Draw.drawImageClipped(bufferGraphics, uiWord3, 125, 133, 192, 0, 24, 11);

				// Cards are 30 pixels apart and centred on a total width of n * 30 - 2; for
				// example, 3 cards span 88 pixels from x 76.
				int w = model.lostCards.length * 30 - 2;
				for (int i = 0; i < model.lostCards.length; ++i) {
					paintCardSlot(model.lostCards[i], (240 - w >> 1) + i * 30, 151);
				}
				return;
			}
			case 3:
				if (model.actorIndex == 0) {
					// Shows the other players' whole hands: two rows with one role, or three
					// blocks 81 pixels apart with two roles.
					if (GameController.roleCount == 1) {
						drawDialogFrame(3, 90, 234, 139);
						Draw.drawImageClipped(bufferGraphics, elseName, 102, 99, 0, (model.units[1].mode - 1) * 11, 36, 11);
						int w1 = model.units[1].bufferLength * 11 + 17;
						for (int i = 0; i < model.units[1].bufferLength; ++i) {
							paintCardSlot(model.units[1].buffer[i], (240 - w1 >> 1) + i * 11, 115);
						}
						Draw.drawImageClipped(bufferGraphics, elseName, 102, 165, 0, (model.units[2].mode - 1) * 11, 36, 11);
						int w2 = model.units[2].bufferLength * 11 + 17;
						for (int i = 0; i < model.units[2].bufferLength; ++i) {
							paintCardSlot(model.units[2].buffer[i], (240 - w2 >> 1) + i * 11, 181);
						}
						return;
					}
					drawDialogFrame(3, 33, 234, 253);
					Draw.drawImageClipped(bufferGraphics, elseName, 102, 42, 0, (model.units[1].mode - 1) * 11, 36, 11);
					Draw.drawImageClipped(bufferGraphics, elseName, 102, 123, 0, (model.units[2].mode - 1) * 11, 36, 11);
					Draw.drawImageClipped(bufferGraphics, elseName, 102, 204, 0, (model.units[3].mode - 1) * 11, 36, 11);

					if (model.units[1].bufferLength > 19) {
						int w0 = (model.units[1].bufferLength - 19) * 11 + 17;
						for (int i = 19; i < model.units[1].bufferLength; ++i) {
							paintCardSlot(model.units[1].buffer[i], (240 - w0 >> 1) + (i - 19) * 11, 58);
						}
						for (int i = 0; i < 19; ++i) {
							paintCardSlot(model.units[1].buffer[i], 7 + i * 11, 76);
						}
					} else {
						int w0 = model.units[1].bufferLength * 11 + 17;
						for (int i = 0; i < model.units[1].bufferLength; ++i) {
							paintCardSlot(model.units[1].buffer[i], (240 - w0 >> 1) + i * 11, 58);
						}
					}
					if (model.units[2].bufferLength > 19) {
						int w0 = (model.units[2].bufferLength - 19) * 11 + 17;
						for (int i = 19; i < model.units[2].bufferLength; ++i) {
							paintCardSlot(model.units[2].buffer[i], (240 - w0 >> 1) + (i - 19) * 11, 139);
						}
						for (int i = 0; i < 19; ++i) {
							paintCardSlot(model.units[2].buffer[i], 7 + i * 11, 157);
						}
					} else {
						int w0 = model.units[2].bufferLength * 11 + 17;
						for (int i = 0; i < model.units[2].bufferLength; ++i) {
							paintCardSlot(model.units[2].buffer[i], (240 - w0 >> 1) + i * 11, 139);
						}
					}
					if (model.units[3].bufferLength > 19) {
						int w0 = (model.units[3].bufferLength - 19) * 11 + 17;
						for (int i = 19; i < model.units[3].bufferLength; ++i) {
							paintCardSlot(model.units[3].buffer[i], (240 - w0 >> 1) + (i - 19) * 11, 220);
						}
						for (int i = 0; i < 19; ++i) {
							paintCardSlot(model.units[3].buffer[i], 7 + i * 11, 238);
						}
						return;
					}
					int w0 = model.units[3].bufferLength * 11 + 17;
					for (int i = 0; i < model.units[3].bufferLength; ++i) {
						paintCardSlot(model.units[3].buffer[i], (240 - w0 >> 1) + i * 11, 220);
					}
					return;
				}
				return;
			case 7:
			case 9: {
				drawDialogFrame(72, 96, 96, 128);
				Draw.drawImageClipped(bufferGraphics, elseName, 85, 101, 0, (model.units[model.actorIndex].mode - 1) * 11, 36, 11);
				Draw.drawImageClipped(bufferGraphics, uiWord3, 125, 101, 168, 0, 24, 11);
				Draw.drawImageClipped(bufferGraphics, elseName, 85, 164, 0, (model.units[model.actorIndex].mode - 1) * 11, 36, 11);
				Draw.drawImageClipped(bufferGraphics, uiWord3, 125, 164, 192, 0, 24, 11);

				// gainedCards and lostCards are paired by index, so lostCards must be at least as
				// long as gainedCards.
				int w = model.gainedCards.length * 30 - 2;
				for (int i = 0; i < model.gainedCards.length; ++i) {
					paintCardSlot(model.gainedCards[i], (240 - w >> 1) + i * 30, 116);
					paintCardSlot(model.lostCards[i], (240 - w >> 1) + i * 30, 179);
				}
				return;
			}
			case 11: {
				drawDialogFrame(60, 134, 120, 51);
				// Shows the bottom cards using the tighter 11-pixel hand spacing.
				int w = model.bottomCards.length * 11 + 17;
				for (int i = 0; i < model.bottomCards.length; ++i) {
					paintCardSlot(model.bottomCards[i], (240 - w >> 1) + i * 11, 140);
				}
			}
				break;
			case 12:
				// With one role the exchange uses 30-pixel spacing like the gain-and-loss layout;
				// with two roles it switches to the 11-pixel spacing so more bottom cards fit.
				if (GameController.roleCount == 1) {
					drawDialogFrame(72, 96, 96, 128);
					Draw.drawImageClipped(bufferGraphics, elseName, 85, 101, 0, (model.units[model.actorIndex].mode - 1) * 11, 36, 11);
					Draw.drawImageClipped(bufferGraphics, uiWord3, 125, 101, 168, 0, 24, 11);
					Draw.drawImageClipped(bufferGraphics, elseName, 85, 164, 0, (model.units[model.actorIndex].mode - 1) * 11, 36, 11);
					Draw.drawImageClipped(bufferGraphics, uiWord3, 125, 164, 192, 0, 24, 11);

					int w = model.bottomCards.length * 30 - 2;
					for (int i = 0; i < model.bottomCards.length; ++i) {
						paintCardSlot(model.gainedCards[i], (240 - w >> 1) + i * 30, 116);
						paintCardSlot(model.bottomCards[i], (240 - w >> 1) + i * 30, 179);
					}
					return;
				}
				drawDialogFrame(60, 96, 120, 128);
				Draw.drawImageClipped(bufferGraphics, elseName, 85, 101, 0, (model.units[model.actorIndex].mode - 1) * 11, 36, 11);
				Draw.drawImageClipped(bufferGraphics, uiWord3, 125, 101, 168, 0, 24, 11);
				Draw.drawImageClipped(bufferGraphics, elseName, 85, 164, 0, (model.units[model.actorIndex].mode - 1) * 11, 36, 11);
				Draw.drawImageClipped(bufferGraphics, uiWord3, 125, 164, 192, 0, 24, 11);
				int w = model.bottomCards.length * 11 + 17;
				for (int i = 0; i < model.bottomCards.length; ++i) {
					paintCardSlot(model.gainedCards[i], (240 - w >> 1) + i * 11, 116);
					paintCardSlot(model.bottomCards[i], (240 - w >> 1) + i * 11, 179);
				}
				return;
			default:
				break;
			}
			return;
		case 3:
			switch (hero) {
			case 13:
			case 15: {
				drawDialogFrame(72, 123, 96, 74);
				Draw.drawImageClipped(bufferGraphics, elseName, 85, 133, 0, (model.units[model.targetUnit].mode - 1) * 11, 36, 11);
				Draw.drawImageClipped(bufferGraphics, uiWord3, 125, 133, 192, 0, 24, 11);

				int w = model.lostCards.length * 30 - 2;
				for (int i = 0; i < model.lostCards.length; ++i) {
					paintCardSlot(model.lostCards[i], (240 - w >> 1) + i * 30, 149);
				}
				return;
			}
			default:
				return;
			}
		default:
			break;
		}
	}
	/**
	 * Draws one cover role as a 60x43 body frame plus a 31x36 head. Each role owns three body
	 * frames (frame + role * 3). Flipping swaps role indices 0 and 1 before indexing and moves the
	 * head 1 pixel left.
	 */
	private void drawCoverRole(int role, int x, int y, int frame, boolean flip) {
		if (flip) {
			if (role == 0) {
				role = 1;
			} else if (role == 1) {
				role = 0;
			}
			Draw.drawTile(bufferGraphics, cgRoleBody, x, y, 60, 43, frame + role * 3, DirectGraphics.FLIP_HORIZONTAL);
			Draw.drawImageRotatedClipped(bufferGraphics, cgRoleHead, x + 14, y - 16, role * 31, 0, 31, 36, DirectGraphics.FLIP_HORIZONTAL);
			return;
		}
		Draw.drawFrame(bufferGraphics, cgRoleBody, x, y, 60, 43, frame + role * 3);
		Draw.drawImageClipped(bufferGraphics, cgRoleHead, x + 15, y - 16, role * 31, 0, 31, 36);
	}
	/*
	 * 绘制英雄头像
	 */
	private void drawHeroHead(Image heads, int x, int y, int hero, boolean mirrored) {
		// Hero 0 means no hero, so nothing is drawn.
		if (hero == 0)
			return;

		// Each sheet holds up to five 48x60 heads. Heroes 1-5, 6-10, 11-15 and 16 up map to
		// columns from 0, so hero 13 is column 2 at x 96.
		int w;
		if (hero < 6) { // 1-5
			w = hero - 1;
		} else if (hero < 11) {
			w = hero - 6;
		} else if (hero < 16) {
			w = hero - 11;
		} else {
			w = hero - 16;
		}
		// The unflipped draw clips the column directly from the sheet.
		if (!mirrored) {
			Draw.drawImageClipped(bufferGraphics, heads, x, y, w * 48, 0, 48, 60);
		} else {
			// The flipped draw takes column t - 1 - w, counting from the far end of a sheet
			// treated as 5 columns wide, or 2 for heroes 16 and up. For example, mirrored hero 7
			// uses column 3 at x 144, and mirrored hero 16 uses column 1.
			int t;
			if (hero < 16) {
				t = 5;
			} else {
				t = 2;
			}
			Draw.drawImageRotatedClipped(bufferGraphics, heads, x, y, (t - 1 - w) * 48, 0, 48, 60, DirectGraphics.FLIP_HORIZONTAL);
		}
	}

	/**
	 * Blits the buffer first, then runs one logic step and redraws the buffer, so the display lags
	 * one call behind the logic. When paused it writes a resume notice into the buffer and skips
	 * all logic. Otherwise scene timers, loading stages and the match state machine advance here
	 * before the buffer is redrawn.
	 */
	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);

		// The copied frame is the one built on the previous call.
		g.drawImage(buffer, 0, 0, 0);

		// The pause notice goes into the buffer, so it reaches the display on the following call.
		if (paused){
			Draw.fillRect(bufferGraphics, 0, 0, 240, 320, 0);
			Draw.drawTextAt(bufferGraphics, "暂停中，5键继续", 120, 320 - Draw.fontHeight >> 1, 0, 0, 15856442, 8599592, 17);
		return;
		}

		if (!paused) {
			switch (GameController.scene) {
			// After the sound prompt (selection 1), the logo animation runs past 40 frames. Then
			// music starts if sound is on and the cover scene loads.
			case 0:
				if (model.selection > 0) {
					++(model.timer);
					if (model.timer > 40) {
						if (model.soundOn) {
							model.playMusic((byte) 1);
						}
						switchScene((byte) 1);
					}
				}
				break;
			// The cover runs to timer 129. Frames 16 to 55 move the background up 8 pixels each,
			// 320 in total, before the title scene takes over.
			case 1:
				if (model.timer < 129) {
					if (model.timer > 15 && model.timer < 56) {
						scrollY -= 8;
					}
					++(model.timer);
				} else {
					switchScene((byte) 2);
				}
				break;
			// The title board drops in with scrollY 45, 0, -20, 0, -10, 0 over the first six
			// frames. After that the timer cycles 6 to 12, and the single frame at 12 nudges the
			// arrows 2 pixels outward.
			case 2:
				if (model.timer < 12) {
					if (model.timer < 6) {
						if (model.timer == 0) {
							scrollY = 45;
						} else if (model.timer == 1) {
							scrollY = 0;
						} else if (model.timer == 2) {
							scrollY = -20;
						} else if (model.timer == 3) {
							scrollY = 0;
						} else if (model.timer == 4) {
							scrollY = -10;
						} else if (model.timer == 5) {
							scrollY = 0;
						}
					}
					++(model.timer);
				} else {
					model.timer = 6;
				}
				break;
			case 3:
				/* 游戏主循环,游戏逻辑中枢 */
				for (int i = 1; i < model.playerCount; ++i) {
					// Opponent animation: after more than 30 ticks, the idle sequence 1 switches
					// to sequence 2 with a 3-in-10 chance, and skipAdvance makes that frame skip
					// both the advance and the tick count.
					ModeTables temp = model.units[i];
					switch (temp.currentSequence) {
					case 1:
						if (temp.sequenceTicks > 30 && Draw.randomInt(10) < 3) {
							temp.playSequence((byte) 2);
							temp.skipAdvance = true;
						}
						break;
					case 3:
						switch (temp.mode) {
						case 9:
							// Role 9 bobs one pixel on alternating ticks during sequences 3 and 5.
							if (temp.sequenceTicks % 2 == 0) {
								temp.bodyBounce = -1;
							} else {
								temp.bodyBounce = 0;
							}
							break;
						default:
							break;
						}
						break;
					case 5:
						switch (temp.mode) {
						case 9:
							if (temp.sequenceTicks % 2 == 0) {
								temp.bodyBounce = -1;
							} else {
								temp.bodyBounce = 0;
							}
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
					if (!temp.skipAdvance) {
						// Any non-idle sequence returns to idle once its tick count reaches
						// getSequenceMaxIndex.
						if (temp.currentSequence != 1 && temp.sequenceTicks == temp.getSequenceMaxIndex()) {
							temp.playSequence((byte) 1);
						}
						temp.advance();
						++(temp.sequenceTicks);
					} else {
						temp.skipAdvance = false;
					}
				}
				// uiState drives the round. State 1 deals. States 2, 4 and 6 call refreshSeat and
				// set waitingInput once per frame until actionCount reaches playerCount - 1, then
				// move to 3, 5 or 7. States 3, 5 and 7 tick the cursor, the card wait and computer
				// moves.
				switch (model.uiState) {
				case 1:
					// A seat that already holds its full hand skips the card, but cardsToDeal
					// still counts down, so the deal always ends after the planned number of
					// frames.
					if (cardsToDeal > 0) {
						--(cardsToDeal);
						dealSeat = GameController.nextSeat(dealSeat);
						if (model.units[dealSeat].dealtCount < model.units[dealSeat].bufferLength) {
							++(model.units[dealSeat].dealtCount);
						}
					} else {
						model.setUiState((byte) 2);
					}
					break;
				case 2:
				case 4:
				case 6:
					model.update();
					if (!model.menuOpen) {
						model.refreshSeat();
						if (model.actionCount < model.playerCount - 1) {
							model.waitingInput = true;
							++(model.actionCount);
						} else {
							if (model.uiState == 2) {
								model.setUiState((byte) 3);
							} else if (model.uiState == 4) {
								model.setUiState((byte) 5);
							} else if (model.uiState == 6) {
								model.setUiState((byte) 7);
							}
							model.actionCount = 0;
						}
					} else if (model.actorIndex == 0 && textScroll < Draw.font.stringWidth(model.message) - 65 + 5) {
						textScroll += 2;
					}
					if (model.effectId == 1) {
						effectOffset += 24;
					}
					break;
				case 3:
				case 5:
				case 7:
					model.update();
					if (!model.menuOpen) {
						// On the player's bidding turn, waitingInput is raised once; stateDirty
						// keeps it from being raised again every frame.
						if (model.uiState == 3 && !model.stateDirty && model.currentSeat == 0) {
							model.waitingInput = true;
							model.stateDirty = true;
						}

						model.tickCursor();
						model.tickCardWait();
						model.playComputerMove();
						// The cursor animation advances only on the player's turn, while
						// cursorShown is false.
						if (!model.cursorShown && model.currentSeat == 0) {
							if (blinkFrame < 3) {
								++(blinkFrame);
							} else {
								blinkFrame = 0;
							}
						}
						if (model.effectId == 1) {
							effectOffset += 24;
						}
					} else {
						if (model.actorIndex == 0 && textScroll < Draw.font.stringWidth(model.message) - 65 + 5) {
							textScroll += 2;
						}
					}
					break;
				default:
					break;
				}
				// A shown tip is hidden after tipTimer reaches 10 frames, and the timer is reset
				// for the next tip.
				if (model.tipShown) {
					if (model.tipTimer < 10) {
						++(model.tipTimer);
					} else {
						model.hideTip();
						model.tipTimer = 0;
					}
				}
				// The marker stays visible for 10 frames and is then hidden.
				if (markerVisible) {
					if (markerFrame < 10) {
						++(markerFrame);
					} else {
						markerVisible = false;
					}
				}
				// The panel waits until slideFrame reaches 15, then slides 16 pixels per frame.
				// 208 is 13 steps of 16, so it stops exactly at its rest position.
				if (model.scoreShown) {
					if (slideFrame < 15) {
						++(slideFrame);
					} else {
						if (panelSlide < 208) {
							panelSlide += 16;
						} else {
							panelSlide = 208;
						}
					}
				}
				// Once a direction key sets keyRepeat, moveCursor repeats every frame after
				// repeatCounter passes 4.
				if (model.keyRepeat != 0) {
					if (repeatCounter > 4) {
						moveCursor();
					} else {
						++(repeatCounter);
					}
				}
				break;
			case 6:
				// Mode screen swap: the timer runs 1 to 3. On 2 the pending table or mode value is
				// committed to the static fields; after 3 both flags clear and the timer resets.
				if (model.mode == 1 && (tableChanging || modeChanging)) {
					if (model.timer < 3) {
						++(model.timer);
						if (model.timer == 2) {
							if (model.selection == 0) {
								GameController.roleCount = model.pendingTable;
								break;
							}
							if (model.selection == 1) {
								GameController.modeStep = model.pendingMode;
							}
						}
						break;
					}
					tableChanging = false;
					modeChanging = false;
				} else {
					if (model.mode == 2) {
						if (model.selection == 0) {
							// Campaign story text scrolls 2 pixels per frame until every line, at
							// fontHeight + 2 each, has passed, unless scrollLocked holds it.
							if (!scrollLocked && scrollY < model.storyLines.length * (Draw.fontHeight + 2)) {
								scrollY += 2;
							}
						} else if (model.selection == 4 && textScroll < Draw.font.stringWidth(model.message) - 65 + 5) {
							textScroll += 2;
						}
					}
					// The timer cycles 0 to 6 and resets, giving the arrow bob one frame in seven.
					if (model.timer < 6) {
						++(model.timer);
						break;
					}
				}
				model.timer = 0;
				break;
			case 10:
				// Loading spreads its work over frames with drawing in between. Timer 4 reads
				// board and card images, 8 the map, 12 every role in model.slots, and 16 the
				// characters. Timer 20 enters the board.
				if (model.timer < 20) {
					switch (model.timer) {
					case 4: {
						System.gc();
						DataInputStream dis = resources.open("res_ui.bmi");
						cardBody = readImage(dis, "card_body");
						cardNpc = readImage(dis, "card_npc");
						cardValue = readImage(dis, "card_value");
						// May already be loaded by switchScene for the loading screen's own
						// drawing.
						if (uiBoard1 == null)
							uiBoard1 = readImage(dis, "ui_board1");
						uiBoard2 = readImage(dis, "ui_board2");
						uiCursor1 = readImage(dis, "ui_cursor1");
						uiDialogArrow = readImage(dis, "ui_dialog_arrow");
						uiDialogBottom = readImage(dis, "ui_dialog_bottom");
						uiDialogTop = readImage(dis, "ui_dialog_top");
						uiLord = readImage(dis, "ui_lord");
						uiMenu = readImage(dis, "ui_menu");
						uiNumber = readImage(dis, "ui_number");
						uiSkill = readImage(dis, "ui_skill");
						uiWord1 = readImage(dis, "ui_word1");
						resources.close(dis);

						effectNumber = loadImage("res_effect.bmi", "effect_number");

						loadCards();
					}
						break;
					case 8:
						loadMap(model.groupKind);
						break;
					case 12:
						for (int i = 0; i < model.slots.length; ++i) {
							loadRole(model.slots[i]);
						}
						break;
					case 16:
						model.loadCharacters();
						break;
					default:
						break;
					}
					++(model.timer);
				} else {
					switchScene((byte) 3);
				}
				break;
			default:
				break;
			}
		}
		/* ------------------------- 场景绘制 ------------------------- */
		bufferGraphics.setColor(0);
		// The buffer is cleared to black on every call before the scene draws.
		bufferGraphics.fillRect(0, 0, 240, 320);
		switch (GameController.scene) {
		case 0:// logo页面
			// 绘制黑色背景
			bufferGraphics.setColor(0);

			bufferGraphics.fillRect(0, 0, 240, 320);
			// Selection 0 is the sound prompt. Selection 1 plays the logo animation keyed to
			// model.timer.
			if (model.selection == 0) {
				Draw.drawImage2(bufferGraphics, logoG, 52, 80);
				Draw.drawImage2(bufferGraphics, logoAsk, 0, 261);
			} else if (model.selection == 1) {
				int y = 131;
				// 绘制背景
				Draw.drawImage2(bufferGraphics, logoBg, 0, 0);
				// Timers 0 to 4 drop the wordmark with y 131, 131, 133, 143 and 146. Timer 5 shows
				// only the background, and 6 to 34 follow the scripted frames below.
				if (model.timer < 5) {
					// 绘制logo时抖动帧实现
					if (model.timer == 2) {
						y = 133;
					} else if (model.timer == 3) {
						y = 143;
					} else if (model.timer == 4) {
						y = 146;
					}
					Draw.drawImage2(bufferGraphics, logoM, 44, y);
					Draw.drawImage2(bufferGraphics, logoT1, 97, y + 7);
					Draw.drawImage2(bufferGraphics, logoT2, 148, y + 7);
				} else if (model.timer > 5) {
					switch (model.timer) {
					case 6:
					case 10:
						Draw.drawImage2(bufferGraphics, logoDown, 95, 123);
						break;
					case 7:
						Draw.drawImage2(bufferGraphics, logoMiddle, 95, 122);
						break;
					case 8:
						Draw.drawImage2(bufferGraphics, logoUp, 95, 123);
						break;
					case 11:
						Draw.drawImage2(bufferGraphics, logoMiddle, 95, 122);
						Draw.drawImage2(bufferGraphics, logoUp, 147, 123);
						break;
					case 12:
						Draw.drawImage2(bufferGraphics, logoUp, 95, 122);
						Draw.drawImage2(bufferGraphics, logoMiddle, 147, 123);
						break;
					case 13:
						Draw.drawImage2(bufferGraphics, logoDown, 43, 123);
						Draw.drawImage2(bufferGraphics, logoUp, 147, 123);
						break;
					case 14:
						Draw.drawImage2(bufferGraphics, logoMiddle, 43, 122);
						Draw.drawImage2(bufferGraphics, logoDown, 95, 123);
						break;
					case 15:
						Draw.drawImage2(bufferGraphics, logoUp, 43, 123);
						Draw.drawImage2(bufferGraphics, logoMiddle, 95, 122);
						Draw.drawImage2(bufferGraphics, logoDown, 147, 123);
						break;
					case 16:
						Draw.drawImage2(bufferGraphics, logoUp, 95, 123);
						Draw.drawImage2(bufferGraphics, logoMiddle, 147, 122);
						break;
					case 17:
						Draw.drawImage2(bufferGraphics, logoDown, 43, 123);
						Draw.drawImage2(bufferGraphics, logoUp, 147, 123);
						break;
					case 18:
						Draw.drawImage2(bufferGraphics, logoMiddle, 43, 122);
						Draw.drawImage2(bufferGraphics, logoDown, 95, 123);
						break;
					case 19:
						Draw.drawImage2(bufferGraphics, logoUp, 43, 123);
						Draw.drawImage2(bufferGraphics, logoM, 97, 141);
						Draw.drawImage2(bufferGraphics, logoDown, 147, 123);
						break;
					case 20:
						Draw.drawImage2(bufferGraphics, logoM, 97, 138);
						Draw.drawImage2(bufferGraphics, logoMiddle, 147, 122);
						break;
					case 21:
						Draw.drawImage2(bufferGraphics, logoDown, 43, 123);
						Draw.drawImage2(bufferGraphics, logoM, 97, 134);
						Draw.drawImage2(bufferGraphics, logoUp, 147, 123);
						break;
					case 22:
						Draw.drawImage2(bufferGraphics, logoMiddle, 43, 122);
						Draw.drawImage2(bufferGraphics, logoM, 97, 131);
						break;
					case 23:
						Draw.drawImage2(bufferGraphics, logoUp, 43, 123);
						Draw.drawImage2(bufferGraphics, logoM, 97, 131);
						Draw.drawImage2(bufferGraphics, logoDown, 147, 123);
						break;
					case 24:
						Draw.drawImage2(bufferGraphics, logoM, 97, 129);
						Draw.drawImage2(bufferGraphics, logoMiddle, 147, 122);
						break;
					case 25:
						Draw.drawImage2(bufferGraphics, logoC, 52, 146);
						Draw.drawImage2(bufferGraphics, logoM, 97, 131);
						Draw.drawImage2(bufferGraphics, logoUp, 147, 123);
						break;
					case 26:
						Draw.drawImage2(bufferGraphics, logoC, 52, 143);
						Draw.drawImage2(bufferGraphics, logoM, 97, 131);
						break;
					case 27:
						Draw.drawImage2(bufferGraphics, logoC, 52, 133);
						Draw.drawImage2(bufferGraphics, logoM, 97, 131);
						Draw.drawImage2(bufferGraphics, logoDown, 147, 123);
						break;
					case 28:
						Draw.drawImage2(bufferGraphics, logoC, 52, 131);
						Draw.drawImage2(bufferGraphics, logoM, 97, 131);
						Draw.drawImage2(bufferGraphics, logoMiddle, 147, 122);
						break;
					case 29:
						Draw.drawImage2(bufferGraphics, logoC, 52, 127);
						Draw.drawImage2(bufferGraphics, logoM, 97, 131);
						Draw.drawImage2(bufferGraphics, logoUp, 147, 123);
						break;
					case 30:
						Draw.drawImage2(bufferGraphics, logoC, 52, 129);
						Draw.drawImage2(bufferGraphics, logoM, 97, 131);
						break;
					case 31:
						Draw.drawImage2(bufferGraphics, logoC, 52, 131);
						Draw.drawImage2(bufferGraphics, logoM, 97, 131);
						Draw.drawImage2(bufferGraphics, logoS, 151, 151);
						break;
					case 32:
						Draw.drawImage2(bufferGraphics, logoC, 52, 131);
						Draw.drawImage2(bufferGraphics, logoM, 97, 131);
						Draw.drawImage2(bufferGraphics, logoS, 151, 148);
						break;
					case 33:
						Draw.drawImage2(bufferGraphics, logoC, 52, 131);
						Draw.drawImage2(bufferGraphics, logoM, 97, 131);
						Draw.drawImage2(bufferGraphics, logoS, 151, 141);
						break;
					case 34:
						Draw.drawImage2(bufferGraphics, logoC, 52, 131);
						Draw.drawImage2(bufferGraphics, logoM, 97, 131);
						Draw.drawImage2(bufferGraphics, logoS, 151, 134);
						break;
					default:
						// From timer 35 on, the final pose holds until the scene switches at 41.
						if (model.timer > 34) {
							Draw.drawImage2(bufferGraphics, logoC, 52, 131);
							Draw.drawImage2(bufferGraphics, logoM, 97, 131);
							Draw.drawImage2(bufferGraphics, logoS, 151, 136);
						}
						break;
					}
				}

			}
			break;
		case 1:
			// The background is drawn at scrollY, which reaches -320 as it scrolls. The fill
			// colour shows where the image no longer covers the screen.
			Draw.fillRect(bufferGraphics, 0, 0, 240, 320, 966399);
			Draw.drawImage2(bufferGraphics, coverBackground, 0, scrollY);
			if (model.timer < 130) {
				// The logo rides with the background, 235 pixels above its top, for frames 1 to
				// 55.
				if (model.timer > 0 && model.timer < 56) {
					Draw.drawImage2(bufferGraphics, logoC, 70, -235 + scrollY);
				}
				if (model.timer > 108) {
					// 绘制字幕动画
					int py = 0;
					// Caption y per frame: 109 gives -65, 110 gives 50, 111 gives 128, 112 gives
					// 80 and 114 gives 102. Frame 113 fails the middle test and, like every frame
					// after 114, lands in the else branch at 110.
					if (model.timer == 109) {
						py = -65;
					} else if (model.timer == 110) {
						py = 50;
					} else if (model.timer == 111) {
						py = 128;
					} else if (model.timer == 112) {
						py = 80;
					} else if (model.timer != 113 && model.timer <= 114) {
						if (model.timer == 114) {
							py = 102;
						}
					} else {
						py = 110;
					}
					Draw.drawImage2(bufferGraphics, coverCaption2, 30, py - 83);
				}
				// The side image settles through three frames from 121, then alternates between
				// two resting spots on odd and even frames.
				if (model.timer > 120) {
					int px = 0;
					int py = 0;
					if (model.timer == 121) {
						px = 14;
						py = 113;
					} else if (model.timer == 122) {
						px = 22;
						py = 104;
					} else if (model.timer == 123) {
						px = 31;
						py = 84;
					} else if (model.timer > 122 && model.timer < 130 && model.timer % 2 == 1) {
						px = 35;
						py = 73;
					} else if (model.timer > 123 && model.timer < 130 && model.timer % 2 == 0) {
						px = 34;
						py = 74;
					}
					Draw.drawImage2(bufferGraphics, cgElse, px + 120, py);
				}

				// The same drop sequence as above, for the second caption at its own x.
				if (model.timer > 108) {
					// 绘制字幕动画
					int py = 0;
					if (model.timer == 109) {
						py = -65;
					} else if (model.timer == 110) {
						py = 50;
					} else if (model.timer == 111) {
						py = 128;
					} else if (model.timer == 112) {
						py = 80;
					} else if (model.timer != 113 && model.timer <= 114) {
						if (model.timer == 114) {
							py = 102;
						}
					} else {
						py = 110;
					}
					Draw.drawImage2(bufferGraphics, coverCaption1, 3, py);
				}
				// The two roles cross the screen three times at 30 pixels per frame: leftward on
				// 61-76, flipped rightward on 82-97, and leftward again on 103-110. Role 0 keeps
				// running off on 111-114.
				if (model.timer > 60 && model.timer < 77) {
					drawCoverRole(0, 230 - (model.timer - 61) * 30, 241, model.timer % 3, false);
					drawCoverRole(1, 302 - (model.timer - 61) * 30, 241, model.timer % 3, false);
				} else if (model.timer > 81 && model.timer < 98) {
					drawCoverRole(0, -50 + (model.timer - 82) * 30, 241, model.timer % 3, true);
					drawCoverRole(1, -112 + (model.timer - 82) * 30, 241, model.timer % 3, true);
				} else if (model.timer > 102 && model.timer < 111) {
					drawCoverRole(0, 230 - (model.timer - 103) * 30, 241, model.timer % 3, false);
					drawCoverRole(1, 302 - (model.timer - 103) * 30, 241, model.timer % 3, false);
				} else if (model.timer > 110) {
					if (model.timer < 115) {
						drawCoverRole(0, 8 - (model.timer - 111) * 30, 241, model.timer % 3, false);
					}
					int x = 0, y = 0;
					int x22 = 0;
					// Frames 111 and 113 use the first 56-pixel frame of the fallen-role image;
					// 112 and later frames use the second.
					if (model.timer != 111 && model.timer != 113) {
						if (model.timer == 112) {
							x = -16;
							y = 246;
							x22 = 56;
						} else if (model.timer == 113) {
							x = -17;
							y = 255;
						} else if (model.timer > 113) {
							x = -17;
							y = 256;
							x22 = 56;
						}
					} else {
						x = -15;
						y = 255;
					}
					Draw.drawImageClipped(bufferGraphics, cgRoleDown, x + 120, y, x22, 0, 56, 28);
				}
			}
			// The skip hint appears only once allCleared is set, and it blinks off whenever timer
			// is a multiple of 5.
			if (model.allCleared && model.timer % 5 != 0) {
				Draw.drawOutlinedText(bufferGraphics, "按确认键跳过", 120, 320 - Draw.fontHeight - 5, 16777215, 0, 17);
			}
			break;
		case 2: {
			// The title menu shows one 18-pixel row of coverText per selection, with arrows that
			// nudge on the frame where timer is 12.
			if (!channelConfirm) {
				Draw.drawImage2(bufferGraphics, coverBackground, 0, 0);
				Draw.drawImage2(bufferGraphics, coverCaption2, 30, 27);
				Draw.drawImage2(bufferGraphics, cgElse, 154, 74);
				Draw.drawImage2(bufferGraphics, coverCaption1, 3, 110);
				Draw.drawImageClipped(bufferGraphics, cgRoleDown, 103, 256, 56, 0, 56, 28);
				Draw.drawImage2(bufferGraphics, coverBoard, 56, 246 + scrollY);
				Draw.drawImageClipped(bufferGraphics, coverText, 84, 266 + scrollY, 0, model.selection * 18, 98, 18);

				int px = 0;
				if (model.timer == 12) {
					px = 2;
				}
				Draw.drawImageClipped(bufferGraphics, elseArrow, 68 - px, 266 + scrollY, 0, 0, 12, 18);
				Draw.drawImageClipped(bufferGraphics, elseArrow, px + 160, 266 + scrollY, 12, 0, 12, 18);
			} else {
				Draw.fillRect(bufferGraphics, 0, 0, 240, 320, 0);
				Draw.drawText(bufferGraphics, "你确定要访问游戏频道并退出游戏吗？", 120, (320 - Draw.fontHeight >> 1) - 10 - Draw.fontHeight, 12698378, 17);
				Draw.drawOutlinedText(bufferGraphics, "确定", 5, 320 - Draw.fontHeight - 5, 15856442, 8599592, 0);
				Draw.drawOutlinedText(bufferGraphics, "返回", 235, 320 - Draw.fontHeight - 5, 15856442, 8599592, 24);
			}
		}
			break;
		case 3:
			// 绘制场景
			paintBoard();
			break;
		case 4:// 游戏菜单
			// 绘制背景框
			Draw.drawImage2(bufferGraphics, elseTable, 0, 0);
			// Four menu rows, 50 pixels apart, with the arrows on model.selection.
			for (int i = 0; i < 4; ++i) {
				Draw.drawImageClipped(bufferGraphics, elseMenuText, 84, 70 + i * 50, 0, i * 18, 98, 18);
			}
			Draw.drawImageClipped(bufferGraphics, elseArrow, 68, 70 + model.selection * 50, 0, 0, 12, 18);
			Draw.drawImageClipped(bufferGraphics, elseArrow, 160, 70 + model.selection * 50, 12, 0, 12, 18);
			// 绘制返回图标
			Draw.drawImage2(bufferGraphics, elseReturn, 224, 305);
			// The quit box is drawn over the menu. keyReleased maps -7 to no and confirm to yes.
			if (quitConfirm) {
				String s = "是否退出";
				Draw.drawRect(bufferGraphics, 45, 110, 150, 100, 4668981);
				Draw.fillRect(bufferGraphics, 46, 111, 149, 99, 15650671);
				Draw.drawRect(bufferGraphics, 48, 113, 144, 94, 11687213);
				Draw.fillRect(bufferGraphics, 49, 114, 143, 93, 13856585);
				Draw.drawOutlinedText(bufferGraphics, s, 120, 120, 15856442, 8599592, 17);
				Draw.drawOutlinedText(bufferGraphics, "是", 55, 190, 16777215, 8599592, 17);
				Draw.drawOutlinedText(bufferGraphics, "否", 185, 190, 16777215, 8599592, 17);
			}
			break;
		case 5:
			// 绘制菜单背景框
			Draw.drawImage2(bufferGraphics, elseTable, 0, 0);
			// 绘制菜单选项
			for (int i = 0; i < 3; ++i) {
				// Three option rows, 48 pixels apart. The state image to the right uses rows 54 or
				// 72 for on or off, and 90 or 108 for HUD shown or hidden.
				Draw.drawImageClipped(bufferGraphics, elseOptionsText, 67, 90 + i * 48, 0, i * 18, 36, 18);
			}
			if (model.soundOn) {
				Draw.drawImageClipped(bufferGraphics, elseOptionsText, 137, 90, 0, 54, 36, 18);
			} else {
				Draw.drawImageClipped(bufferGraphics, elseOptionsText, 137, 90, 0, 72, 36, 18);
			}
			if (model.tipsOn) {
				Draw.drawImageClipped(bufferGraphics, elseOptionsText, 137, 138, 0, 54, 36, 18);
			} else {
				Draw.drawImageClipped(bufferGraphics, elseOptionsText, 137, 138, 0, 72, 36, 18);
			}
			if (!hudHidden) {
				Draw.drawImageClipped(bufferGraphics, elseOptionsText, 137, 186, 0, 90, 36, 18);
			} else {
				Draw.drawImageClipped(bufferGraphics, elseOptionsText, 137, 186, 0, 108, 36, 18);
			}
			// 绘制箭头
			Draw.drawImageClipped(bufferGraphics, elseArrow, 123, 90 + model.selection * 48, 0, 0, 12, 18);
			Draw.drawImageClipped(bufferGraphics, elseArrow, 175, 90 + model.selection * 48, 12, 0, 12, 18);
			// 绘制返回图标
			Draw.drawImage2(bufferGraphics, elseReturn, 224, 305);
			break;
		case 6:
			paintSelect();
			break;
		case 7:
			// 绘制背景框
			Draw.drawImage2(bufferGraphics, elseTable, 0, 0);
			Draw.drawRect(bufferGraphics, 14, 32, 210, 268, 16777215);
			{
				String title = "";
				String[] content = null;
				// 设置窗口滚动范围
				bufferGraphics.setClip(0, 37, 240, 258);
				// Four help pages chosen by model.selection. The clip confines the text to the
				// panel from y 37 to 295.
				switch (model.selection) {
				case 0:
					title = "[游戏说明]";
					content = model.helpExplain;
					break;
				case 1:
					title = "[存档说明]";
					content = model.helpSave;
					break;
				case 2:
					title = "[操作说明]";
					content = model.helpControl;
					break;
				case 3:
					title = "[技能说明]";
					content = model.helpSkill;
					break;
				default:
					break;
				}
				// The title sits on the first line and content starts one font height below it.
				Draw.drawText(bufferGraphics, title, 19, 37 - scrollY, 255, 0);
				int py = 0;
				py += Draw.fontHeight;
				for (int i = 0; i < content.length; ++i) {
					int y = 37 + Draw.fontHeight * i - scrollY + py;
					// Only lines within one font height of the visible band are drawn.
					if (y > 37 - Draw.fontHeight && y < 295 + Draw.fontHeight) {
						Draw.drawText(bufferGraphics, content[i], 19, y, 0, 0);
					}
				}
				bufferGraphics.setClip(0, 0, 240, 320);
			}
			// 绘制滚动提示图标
			if (model.selection < 3)
				Draw.drawImageRotated(bufferGraphics, elseUpdown, 139, 308, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270);
			// Page arrows appear only where another page exists. The counter reads selection + 1,
			// then the separator glyph at x 96 of the number sheet, then 4.
			if (model.selection > 0)
				Draw.drawImageRotated(bufferGraphics, elseUpdown, 95, 308, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90);
			Draw.drawNumber(bufferGraphics, uiNumber, model.selection + 1, 108, 307, 8, 10, 0, false, 0);
			Draw.drawImageClipped(bufferGraphics, uiNumber, 116, 307, 96, 0, 8, 10);
			Draw.drawNumber(bufferGraphics, uiNumber, 4, 124, 307, 8, 10, 0, false, 0);
			Draw.drawImage2(bufferGraphics, elseReturn, 224, 305);
			break;
		case 8: {
			Draw.drawImage2(bufferGraphics, elseTable, 0, 0);
			Draw.drawRect(bufferGraphics, 14, 32, 210, 268, 16777215);
			// 设置窗口滚动范围
			bufferGraphics.setClip(0, 37, 240, 258);
			// Same culling as the help page, without a title line.
			for (int i = 0; i < model.aboutLines.length; ++i) {
				int y = 37 + Draw.fontHeight * i - scrollY;
				if (y > 37 - Draw.fontHeight && y < 295 + Draw.fontHeight) {
					Draw.drawText(bufferGraphics, model.aboutLines[i], 19, y, 0, 0);
				}
			}
			bufferGraphics.setClip(0, 0, 240, 320);
			// 绘制返回图标
			Draw.drawImage2(bufferGraphics, elseReturn, 224, 305);
		}
			break;
		case 9: {
			// 绘制背景框
			Draw.drawImage2(bufferGraphics, elseTable, 0, 0);
			// Result screen: defeated picks the left or right half of elseWordResult and the sign
			// flag for the player's round score.
			drawDialogFrame(74, 115, 89, 78);
			drawDialogFrame(52, 219, 131, 63);
			// Before the story ends, both opponents' heads come from slots 1 and 2. Afterward the
			// extra hero, if any, is drawn mirrored from slot 1.
			if (!model.storyDone) {
				Draw.drawImage2(bufferGraphics, selectFreeWord2, 101, 185);
				if (model.defeated) {
					Draw.drawImageClipped(bufferGraphics, elseWordResult, 97, 25, 0, 0, 56, 60);
					Draw.drawNumber(bufferGraphics, uiNumber, model.units[0].roundScore, 141, 176, 8, 10, 0, false, 1);
				} else {
					Draw.drawImageClipped(bufferGraphics, elseWordResult, 97, 25, 56, 0, 56, 60);
					Draw.drawNumber(bufferGraphics, uiNumber, model.units[0].roundScore, 141, 176, 8, 10, 0, true, 1);
				}
				Draw.drawImageClipped(bufferGraphics, selectModeWord, 81, 175, 0, 104, 49, 13);
				// 绘制我方武将
				drawHeroHead(headImages[0], 90, 113, model.units[0].mode, false);
				// 绘制对方两个武将
				for (int i = 0; i < 2; ++i) {
					drawHeroHead(headImages[i + 1], 60 + i * 67, 220, model.slots[i], false);
				}
			} else {
				Draw.drawImageClipped(bufferGraphics, elseWordResult, 97, 25, 0, 0, 56, 60);
				Draw.drawNumber(bufferGraphics, uiNumber, model.units[0].roundScore, 141, 176, 8, 10, 0, false, 1);
				Draw.drawImageClipped(bufferGraphics, selectModeWord, 81, 175, 0, 104, 49, 13);
				drawHeroHead(headImages[0], 90, 113, model.units[0].mode, false);
				if (model.extraId != 0) {
					Draw.drawImageClipped(bufferGraphics, selectModeWord, 67, 260, 0, 91, 49, 13);
					drawHeroHead(headImages[1], 125, 220, model.extraId, true);
				}
			}
		}
			break;
		case 10: {
			Draw.fillRect(bufferGraphics, 0, 0, 240, 320, 0);
			// Board pieces tiled along y 230 form the strip that the card backs sit on.
			Draw.drawImage2(bufferGraphics, uiBoard1, 143, 230);
			Draw.drawImage2(bufferGraphics, uiBoard1, 112, 230);
			Draw.drawImage2(bufferGraphics, uiBoard1, 68, 230);
			Draw.drawImage2(bufferGraphics, uiBoard1, 37, 230);
			Draw.drawImage2(bufferGraphics, uiBoard1, 0, 230);
			Draw.drawImageRotated(bufferGraphics, uiBoard1, 170, 230, DirectGraphics.FLIP_HORIZONTAL);
			// One more card back appears each frame, 10 pixels apart, as loading advances.
			for (int i = 0; i <= model.timer - 1; ++i) {
				Draw.drawImage2(bufferGraphics, cardBack, 10 + i * 10, 234);
			}
			// The role walks right 10 pixels per frame.
			drawCoverRole(loadingRole, -10 + model.timer * 10, 180, model.timer % 3, true);
			// Hint lines stack upward, so the last line ends just above y 160.
			for (int i = 0; i < model.clewLines.length; ++i) {
				Draw.drawText(bufferGraphics, model.clewLines[i], 120, 160 - Draw.fontHeight * (model.clewLines.length - i), 16777215, 17);
			}
		}
			break;
		case 14: {
			Draw.fillRect(bufferGraphics, 0, 0, 240, 320, 0);
			// Selection 0 asks for confirmation. Selection 1 shows the channel promotion over
			// exitBg with its own soft-key labels.
			if (model.selection == 0) {
				Draw.drawOutlinedText(bufferGraphics, "确认退出?", 120, 320 - Draw.fontHeight >> 1, 15856442, 8599592, 17);
				Draw.drawOutlinedText(bufferGraphics, "否", 5, 320 - Draw.fontHeight - 5, 15856442, 8599592, 0);
				Draw.drawOutlinedText(bufferGraphics, "是", 235, 320 - Draw.fontHeight - 5, 15856442, 8599592, 24);
			} else if (model.selection == 1) {
				Draw.drawImage2(bufferGraphics, exitBg, 0, 0);
				Draw.drawOutlinedText(bufferGraphics, "更多精彩游戏", 120, (320 - Draw.fontHeight >> 1) - Draw.fontHeight, 15856442, 8599592, 17);
				Draw.drawOutlinedText(bufferGraphics, "尽在游戏频道", 120, 320 - Draw.fontHeight >> 1, 15856442, 8599592, 17);
				Draw.drawOutlinedText(bufferGraphics, "wap.example", 120, (320 - Draw.fontHeight >> 1) + Draw.fontHeight, 15856442, 8599592, 17);

				Draw.drawOutlinedText(bufferGraphics, "确认", 5, 320 - Draw.fontHeight - 5, 15856442, 8599592, 0);
				Draw.drawOutlinedText(bufferGraphics, "退出", 235, 320 - Draw.fontHeight - 5, 15856442, 8599592, 24);
			}
		}
			break;
		default:
			break;
		}
	}

	public final void setInputLocked(boolean b) {
		// The lock holds only during bidding (3) and card play (5); any other state, or false,
		// unlocks.
		if (b && (model.uiState == 5 || model.uiState == 3)) {
			inputLocked = true;
		} else {
			inputLocked = false;
		}
	}

	protected final void keyPressed(int keyCode) {

		// Only records the code; all handling happens on release.
		lastKeyPressed = keyCode;
	}

	/**
	 * Dispatches the recorded press by scene when the key is released, then clears it. It also
	 * clears the board's key repeat on any release.
	 */
	protected final void keyReleased(int keyCode) {

		lastKeyReleased = keyCode;

		// A release with no recorded press, or a second release, falls through to the repeat reset
		// only.
		if (lastKeyPressed != 0) {

			// While paused, only -6, -5 and 53 resume, and they restart music only if the
			// background track (id 1) was playing.
			if (paused) {

				switch (lastKeyPressed) {
				case -6:
				case -5:
				case 53:
					//如果开启了声音并且当前为背景音乐
					if (model.soundOn && model.musicId == 1)
						model.playMusic((byte) 1);
					paused = false;
					break;

				default:
					break;

				}

			} else {

				switch (GameController.scene) {
				case 0:
					// Sound prompt: -7 continues silently; -6, -5 and 53 turn sound on and play
					// track 6. Either choice starts the logo animation.
					if (model.selection == 0) {
						switch (lastKeyPressed) {
						case -7:
							model.soundOn = false;
							model.selection = 1;
							break;
						case -6:
						case -5:
						case 53:
							model.soundOn = true;
							model.selection = 1;
							model.playMusic((byte) 6);
							break;
						default:
							break;
						}
					}
					break;
				case 1:
					// The intro can be skipped only after allCleared has been set once.
					if (model.allCleared && (lastKeyPressed == -5 || lastKeyPressed == 53)) {
						switchScene((byte) 2);
					}
					break;
				case 2:
					// The title menu wraps over six entries, 0 to 5, in both directions.
					if (!channelConfirm) {

						switch (lastKeyPressed) {
						case -6:
						case -5:
						case 53:
							// Entry 0 marks allCleared and saves on first use, then enters
							// selection and stops music. Entry 1 opens the channel prompt. Entries
							// 2, 3 and 4 go to options, help and about. Entry 5 uses
							// model.setScene directly, so no images are swapped and the title set
							// stays loaded behind the exit screen.
							switch (model.selection) {
							case 0:
								if (!model.allCleared) {
									model.allCleared = true;
									model.saveData((byte) 0);
								}
								switchScene((byte) 6);
								model.stopMusic();
								break;
							case 1:
								channelConfirm = true;
								break;
							case 2:
								switchScene((byte) 5);
								break;
							case 3:
								switchScene((byte) 7);
								break;
							case 4:
								switchScene((byte) 8);
								break;
							case 5:
								model.setScene((byte) 14);
								break;
							default:
								break;
							}
							break;
						case -4:
						case 54:
							if (model.selection < 5) {
								++(model.selection);
							} else {
								model.selection = 0;
							}
							break;
						case -3:
						case 52:
							if (model.selection > 0) {
								--(model.selection);
							} else {
								model.selection = 5;
							}
							break;
						default:
							break;
						}
					} else {
						// -6 opens the fixed channel address with GameController.openUrl; the
						// prompt stays up.
						switch (lastKeyPressed) {
						case -7:
							channelConfirm = false;
							break;
						case -6:
							GameController.openUrl("http://channel.example/wap/s.do?j=3channel");
							break;
						default:
							break;
						}
					}
					break;
				case 3:
					// Card keys are ignored while input is locked or a skill dialog is open. The
					// dialog keys and -6 below are handled separately.
					if (!inputLocked && !model.menuOpen) {

						switch (lastKeyPressed) {
						case -7:
							// In card play, -7 toggles the score panel. After a round it goes to
							// the result screen if checkBattleEnd reports the battle over,
							// otherwise it deals again.
							if (model.uiState == 5) {
								if (!model.scoreShown) {
									model.showInfo();
									slideFrame = 15;
								} else {
									model.hideInfo();
								}
							} else if (model.uiState == 7) {
								if (model.checkBattleEnd()) {
									switchScene((byte) 9);
								} else {
									model.setUiState((byte) 1);
								}
							}
							break;

						case -5:
						case 53:
							model.onConfirm();
							break;

						case -4:
						case 54:
							switch (model.uiState) {
							case 3: {
								// Moves to the next legal bid to the right, skipping bids not
								// above highestBid; if none is left, the cursor stays. With
								// highestBid 2, cursor 0 jumps to 3.
								int i = model.cardCursor + 1;
								for (; i < 4; ++i) {
									if (i == 0 || i > model.highestBid) {
										model.cardCursor = i;
										break;
									}
								}
							}
								break;
							case 5:
								// keyRepeat 4 means right and 3 means left, which moveCursor
								// reads. The release handling at the end of this same call clears
								// it again.
								model.keyRepeat = 4;
								moveCursor();
								break;
							default:
								break;
							}
							break;
						case -3:
						case 52:
							switch (model.uiState) {
							case 3: {
								// Leftward search; 0 (pass) is always legal, so this always lands
								// somewhere.
								int i = model.cardCursor - 1;
								for (; i >= 0; --i) {
									if (i == 0 || i > model.highestBid) {
										model.cardCursor = i;
										break;
									}
								}
							}
								break;
							case 5:
								model.keyRepeat = 3;
								moveCursor();
								break;
							default:
								break;
							}
							break;
						case -2:
						case 56:
							// -2 and 56 lower the card under the cursor, and -1 and 50 raise it.
							// Both index selectedCards directly, so it must be set whenever
							// uiState is 5.
							if (model.uiState == 5) {
								model.selectedCards[model.cardCursor] = false;
							}
							break;
						case -1:
						case 50:
							if (model.uiState == 5) {
								model.selectedCards[model.cardCursor] = true;
							}
							break;
						// Digit keys: 0 calls onSelect, 1 clears the selection and confirms, 7
						// clears the selection and homes the cursor, and 9 toggles the sort order.
						case 48:
							model.onSelect();
							break;
						case 49:
							if (model.uiState == 5) {
								model.selectCards(null);
								model.onConfirm();
							}
							break;
						case 55:
							model.selectCards(null);
							model.cardCursor = 0;
							break;
						case 57:
							model.toggleSort();
							break;
						default:
							break;
						}
					}
					// Skill dialog keys. Only the player's own dialog moves the option; for a
					// computer actor, confirm jumps to lastMenuStage or closes.
					if (model.menuOpen) {

						switch (lastKeyPressed) {
						case -7:
							if (model.actorIndex == 0) {
								model.closeMenu();
							}
							break;
						case -5:
						case 53:
							// For the player: stage 0 option 0 advances and option 1 closes. Later
							// stages advance until lastMenuStage. Reaching skillStage runs the
							// pending skill with runPending(0), and reaching lastMenuStage closes
							// the dialog.
							if (model.actorIndex == 0) {
								// 玩家操作选项
								if (model.menuStage == 0) {
									switch (model.menuOption) {
									case 0:
										++(model.menuStage);
										break;
									case 1:
										model.closeMenu();
										break;
									default:
										break;
									}
								} else {
									if (model.menuStage < model.lastMenuStage) {
										++(model.menuStage);
									}
								}
								if (model.menuStage == model.skillStage) {
									model.runPending((byte) 0);
								} else if (model.menuStage == model.lastMenuStage) {
									model.closeMenu();
								}
							} else {
								// A computer's dialog skips straight to its last stage. It also
								// closes at once when that stage is the skill stage itself.
								if (model.menuStage < model.lastMenuStage) {
									model.menuStage = model.lastMenuStage;
									if (model.lastMenuStage == model.skillStage)
										model.closeMenu();
								} else {
									model.closeMenu();
								}
							}
							break;
						case -2:
						case 56:
							if (model.actorIndex == 0) {
								// Stage 0 has two options; later stages allow targetOptionCount
								// options.
								if (model.menuStage == 0) {
									if (model.menuOption < 1) {
										++(model.menuOption);
									}
								} else {
									if (model.menuOption < model.targetOptionCount - 1) {
										++(model.menuOption);
									}
								}
							}
							break;
						case -1:
						case 50:
							if (model.actorIndex == 0 && model.menuOption > 0) {
								--(model.menuOption);
							}
							break;
						default:
							break;
						}
					}
					// -6 opens the in-game menu from any board state, even with a dialog open or
					// input locked.
					if (lastKeyPressed == -6) {
						switchScene((byte) 4);
					}
					break;
				case 4:
					switch (lastKeyPressed) {
					case -7:
						// With the quit box open, -7 only closes it; otherwise -7 returns to the
						// board.
						if (quitConfirm) {
							quitConfirm = false;
						} else {
							switchScene((byte) 3);
						}
						break;
					case -6:
					case -5:
					case 53:
						// Confirming quit tears the match down before the switch, so switchScene
						// sees scene 4, frees only the menu images, and loads the title set.
						if (quitConfirm) {
							unloadGame();
							switchScene((byte) 2);
							if (model.soundOn) {
								model.playMusic((byte) 1);
							}
							quitConfirm = false;
							break;
						}
						// Menu rows: 0 resumes the board, 1 options, 2 help, and 3 opens the quit
						// box.
						switch (model.selection) {
						case 0:
							switchScene((byte) 3);
							break;
						case 1:
							switchScene((byte) 5);
							break;
						case 2:
							switchScene((byte) 7);
							break;
						case 3:
							quitConfirm = true;
							break;
						default:
							break;
						}
						break;
					case -2:
					case 56:
						if (model.selection < 3) {
							model.selection++;
						}
						break;
					case -1:
					case 50:
						if (model.selection > 0) {
							model.selection--;
						}
						break;
					default:
						break;
					}
					break;
				case 5:
					switch (lastKeyPressed) {
					case -7:
						// Returns to whichever scene opened the options.
						switchScene(GameController.previousScene);
						break;
					case -6:
					case -5:
					case 53:
						switch (model.selection) {
						case 0:
							model.soundOn = !model.soundOn;
							// The sound toggle starts or stops music only when options were opened
							// from the title.
							if (GameController.previousScene == 2) {
								if (model.soundOn) {
									model.playMusic((byte) 1);
								} else {
									model.stopMusic();
								}
							}
							break;
						case 1:
							model.tipsOn = !model.tipsOn;
							break;
						case 2:
							hudHidden = !hudHidden;
							break;
						default:
							break;
						}
						break;
					case -2:
					case 56:
						if (model.selection < 2) {
							model.selection++;
						}
						break;
					case -1:
					case 50:
						if (model.selection > 0)
							model.selection--;
						break;
					default:
						break;
					}
					break;
				case 6:
					switch (model.mode) {
					case 1: {
						// Mode choice steps through rows 0 (table), 1 (mode) and 2 (start button).
						// -7 steps back and leaves for the title from row 0.
						if (!model.modeConfirm) {
							switch (lastKeyPressed) {
							case -7:
								if (model.selection > 0) {
									--(model.selection);
								} else {
									switchScene((byte) 2);
								}
								model.timer = 0;
								break;
							case -6:
							case -5:
							case 53:
								// Confirm advances rows. On the start button, modeStep 1 starts a
								// game at once, while other modes swap slot 0 to the type-3 sheet
								// and ask whether to load or start new.
								if (model.selection < 2) {
									++(model.selection);
								} else {
									if (GameController.modeStep == 1) {
										model.startGame((byte) 1);
									} else {
										unloadHeadImage(0);
										loadHeadImage((byte) 3, 0);
										model.modeConfirm = true;
										model.selection = 0;
									}
								}
								break;
							case -4:
							case 54:
								// Table size cycles 1 to 2 and mode cycles 1 to 3 in both
								// directions. The pending value is committed by paint's swap
								// animation, not here.
								if (model.selection == 0) {
									++(model.pendingTable);
									if (model.pendingTable == 3) {
										model.pendingTable = 1;
									}
									tableChanging = true;
								} else if (model.selection == 1) {
									++(model.pendingMode);
									if (model.pendingMode == 4) {
										model.pendingMode = 1;
									}
									modeChanging = true;
								}
								model.timer = 0;
								break;
							case -3:
							case 52:
								if (model.selection == 0) {
									--(model.pendingTable);
									if (model.pendingTable == 0) {
										model.pendingTable = 2;
									}
									tableChanging = true;
								} else if (model.selection == 1) {
									--(model.pendingMode);
									if (model.pendingMode == 0) {
										model.pendingMode = 3;
									}
									modeChanging = true;
								}
								model.timer = 0;
								break;
							case -2:
							case 56:
								if (model.selection < 2) {
									++(model.selection);
								}
								// Moving between rows cancels any swap in progress.
								tableChanging = false;
								modeChanging = false;
								model.timer = 0;
								break;
							case -1:
							case 50:
								if (model.selection > 0) {
									--(model.selection);
								}
								tableChanging = false;
								modeChanging = false;
								model.timer = 0;
								break;
							default:
								break;
							}
						} else {
							switch (lastKeyPressed) {
							case -7:
								// Backing out of the load-or-new prompt restores the type-1 sheet
								// and the mode rows.
								if (model.selection > 0) {
									--(model.selection);
								} else {
									unloadHeadImage(0);
									loadHeadImage((byte) 1, 0);
									model.modeConfirm = false;
									model.selection = 0;
								}
								model.timer = 0;
								break;
							case -6:
							case -5:
							case 53:
								// Campaign: row 0 loads save 2. A rewarded save either resumes the
								// match through startGame(2) or reopens the map on the saved city.
								// An unrewarded save just reopens the map, and a missing save
								// resets table 2 first. Row 1 always resets.
								if (GameController.modeStep == 2) {
									if (model.selection == 0) {
										model.loadData((byte) 2);
										if (model.hasSave) {
											if (model.rewarded) {
												if (model.storyStarted) {
													model.startGame((byte) 2);
												} else {
													// country, hero and groupIndex are saved before
													// enterSelect and written back after it. The screen
													// then reopens at the city step (selection 3) with
													// that country's head sheet.
													byte u = model.country;
													byte w = model.hero;
													byte v = model.groupIndex;
													model.enterSelect(model.pendingMode);
													model.country = u;
													model.hero = w;
													model.groupIndex = v;
													model.selection = 3;
													loadHeadImage(model.country, 0);
												}
												model.hasSave = false;
												break;
											}
											model.enterSelect(model.pendingMode);
											break;
										}
										model.setTable((byte) 2);
										model.enterSelect(model.pendingMode);
										break;
									}
									if (model.selection == 1) {
										model.setTable((byte) 2);
										model.enterSelect(model.pendingMode);
									}
									break;
								}
								if (GameController.modeStep == 3) {
									if (model.selection == 0) {
										// Free match: row 0 loads save 3 or resets table 3 if none
										// exists, and row 1 resets. Both then enter the selection
										// screen.
										model.loadData((byte) 3);
										if (model.hasSave) {
											model.enterSelect(model.pendingMode);
											model.hasSave = false;
										} else {
											model.setTable((byte) 3);
											model.enterSelect(model.pendingMode);
										}
									} else if (model.selection == 1) {
										model.setTable((byte) 3);
										model.enterSelect(model.pendingMode);
									}
								}
								break;
							case -2:
							case 56:
								if (model.selection < 1) {
									++(model.selection);
								}
								break;
							case -1:
							case 50:
								if (model.selection > 0) {
									--(model.selection);
								}
								break;
							default:
								break;
							}
						}
						break;
					}
					case 2: {// 地图
						switch (lastKeyPressed) {
						case -7:
							if (model.selection > 1) {
								// Back from the hero step returns to mode choice when a reward is
								// pending. Otherwise it undoes the current step, resetting country
								// and hero or the defender choice.
								if (model.rewarded && model.selection <= 2) {
									model.clearMessage();
									model.enterSelect(1);
								} else {
									if (model.selection == 2) {
										unloadHeadImage(0);
										model.country = 0;
										model.hero = 1;
									} else if (model.selection == 4) {
										unloadHeadImage(1);
										model.subIndex = 0;
										textScroll = 0;
									}
									--(model.selection);
								}
								model.lockedShown = false;
							} else {
								model.clearMessage();
								model.enterSelect(1);
							}
							break;

						case -6:
						case -5:
						case 53:
							// Steps 0 to 3 advance through the map; step 4 starts the attack.
							if (model.selection < 4) {
								// 地图
								if (model.selection == 0) {
									if (!model.storyDone) {
										++(model.selection);
									} else {
										model.enterSelect(1);
									}
								} else if (model.selection == 1) {// 国家
									// Each country's heroes start at country * 5 + 1, and country
									// 3 starts at 16; for example, country 2 starts at hero 11.
									if (model.country != 3) {
										model.hero = (byte) (model.country * 5 + 1);
									} else {
										model.hero = 16;
									}
									unloadHeadImage(0);
									loadHeadImage(model.country, 0);
									++(model.selection);
								} else if (model.selection == 2) { // 英雄
									// Confirm while the locked notice shows only dismisses it.
									if (model.lockedShown) {
										model.lockedShown = false;
										break;
									}
									// The first city is 0, except for country 0, which starts at
									// city 3.
									if (model.country != 0) {
										model.groupIndex = 0;
									} else {
										model.groupIndex = 3;
									}
									// Only a hero with its clearedStages entry set can go on;
									// otherwise the locked notice opens.
									if (model.clearedStages[model.hero - 1]) {
										++(model.selection);
										break;
									}
									model.lockedShown = true;
								} else if (model.selection == 3) {
									// Slot 1 gets the sheet for the city's tier, and the first
									// defender's skill text is loaded.
									textScroll = 0;
									unloadHeadImage(1);
									loadHeadImage(GameController.tierByFour(model.groupIndex + 1), 1);
									model.loadSkillInfo(model.items[model.groupIndex].defenders[model.subIndex] - 1);
									++(model.selection);
								}
							} else {
								// 据点尚未攻占
								if (!model.items[model.groupIndex].captured) {
									// Only an uncaptured city can be attacked. Both head slots are
									// freed before the game starts.
									model.clearMessage();
									unloadHeadImage(0);
									unloadHeadImage(1);
									model.startGame((byte) 2);
								}
							}
							break;
						case -4:
						case 54:
							switch (model.selection) {
							case 1:
								// 国家
								if (model.country < 3) {
									++(model.country);
								} else {
									model.country = 0;
								}
								break;
							case 2:
								// 武将
								if (model.country != 3) {
									// Heroes cycle within the country's range: country * 5 + 1 to
									// + 5, or 16 to 17 for country 3.
									if (model.hero < model.country * 5 + 5) {
										++(model.hero);
									} else {
										model.hero = (byte) (model.country * 5 + 1);
									}
								} else {
									if (model.hero < 17) {
										++(model.hero);
									} else {
										model.hero = 16;
									}
								}
								break;
							case 3:
								model.nextCity();
								break;
							case 4:
								// 武将
								if (model.subIndex < model.items[model.groupIndex].defenders.length - 1) {
									// Defenders wrap around the city's defenders array, and each
									// change reloads the skill text and restarts its scroll.
									++(model.subIndex);
								} else {
									model.subIndex = 0;
								}
								textScroll = 0;
								model.loadSkillInfo(model.items[model.groupIndex].defenders[model.subIndex] - 1);
								break;
							default:
								break;
							}
							break;
						case -3:
						case 52:
							switch (model.selection) {
							case 1:
								// 国家
								if (model.country > 0) {
									--(model.country);
								} else {
									model.country = 3;
								}
								break;
							case 2:
								// 武将
								if (model.country != 3) {
									if (model.hero > model.country * 5 + 1) {
										--(model.hero);
									} else {
										model.hero = (byte) (model.country * 5 + 5);
									}
								} else {
									if (model.hero > 16) {
										--(model.hero);
									} else {
										model.hero = 17;
									}
								}
								break;
							case 3:
								model.prevCity();
								break;
							case 4:
								// 武将
								if (model.subIndex > 0) {
									--(model.subIndex);
								} else {
									model.subIndex = (byte) (model.items[model.groupIndex].defenders.length - 1);
								}
								textScroll = 0;
								model.loadSkillInfo(model.items[model.groupIndex].defenders[model.subIndex] - 1);
								break;
							default:
								break;
							}
							break;
						case -2:
						case 56:
							// In the story step the vertical keys pause or resume scrolling; in
							// the city step they move between cities like left and right.
							if (model.selection == 0) {
								scrollLocked = false;
							} else if (model.selection == 3) {
								model.nextCity();
							}
							break;
						case -1:
						case 50:
							if (model.selection == 0) {
								scrollLocked = true;
							} else if (model.selection == 3) {
								model.prevCity();
							}
							break;
						default:
							break;
						}
					}
						break;
					case 3:
						switch (lastKeyPressed) {
						case -7:
							if (model.selection > 0) {
								--(model.selection);
							} else {
								model.enterSelect(1);
							}
							break;
						case -6:
						case -5:
						case 53:
							// Free match steps: hero, opponent, then map. Confirm on the opponent
							// step refuses an opponent equal to the hero.
							if (model.selection == 0) {
								++(model.selection);
							} else if (model.selection == 1) {
								if (model.hero != model.subIndex) {
									++(model.selection);
								}
							} else if (model.selection == 2) {
								model.startGame((byte) 3);
							}
							break;
						case -4:
						case 54:
							switch (model.selection) {
							case 0:
								// Heroes cycle 1 to 17 with wrap-around. Slot 0's sheet is
								// reloaded only when countryOf changes, for example from 5 to 6,
								// or when wrapping to a hero of another country.
								if (model.hero < 17) {
									if (GameController.countryOf(model.hero) != GameController.countryOf(model.hero + 1)) {
										unloadHeadImage(0);
										loadHeadImage(GameController.countryOf(model.hero + 1), 0);
									}
									++(model.hero);
								} else {
									if (GameController.countryOf(model.hero) != 0) {
										unloadHeadImage(0);
										loadHeadImage((byte) 0, 0);
									}
									model.hero = 1;
								}
								break;
							case 1:
								if (model.subIndex < 17) {
									if (GameController.countryOf(model.subIndex) != GameController.countryOf(model.subIndex + 1)) {
										unloadHeadImage(1);
										loadHeadImage(GameController.countryOf(model.subIndex + 1), 1);
									}
									++(model.subIndex);
								} else {
									if (GameController.countryOf(model.subIndex) != 0) {
										unloadHeadImage(1);
										loadHeadImage((byte) 0, 1);
									}
									model.subIndex = 1;
								}
								break;
							case 2:
								// Map previews cycle 1 to 4.
								if (model.freeMap < 4) {
									++(model.freeMap);
								} else {
									model.freeMap = 1;
								}
								break;
							default:
								break;
							}
							break;
						case -3:
						case 52:
							switch (model.selection) {
							case 0:
								if (model.hero > 1) {
									if (GameController.countryOf(model.hero) != GameController.countryOf(model.hero - 1)) {
										unloadHeadImage(0);
										loadHeadImage(GameController.countryOf(model.hero - 1), 0);
									}
									--(model.hero);
								} else {
									if (GameController.countryOf(model.hero) != 3) {
										unloadHeadImage(0);
										loadHeadImage((byte) 3, 0);
									}
									model.hero = 17;
								}
								break;
							case 1:
								if (model.subIndex > 1) {
									if (GameController.countryOf(model.subIndex) != GameController.countryOf(model.subIndex - 1)) {
										unloadHeadImage(1);
										loadHeadImage(GameController.countryOf(model.subIndex - 1), 1);
									}
									--(model.subIndex);
								} else {
									if (GameController.countryOf(model.subIndex) != 3) {
										unloadHeadImage(1);
										loadHeadImage((byte) 3, 1);
									}
									model.subIndex = 17;
								}
								break;
							case 2:
								if (model.freeMap > 1) {
									--(model.freeMap);
								} else {
									model.freeMap = 4;
								}
								break;
							default:
								break;
							}
							break;
						default:
							break;
						}
						break;

					default:
						break;
					}
					break;
				case 7:
					switch (lastKeyPressed) {
					case -7:
						switchScene(GameController.previousScene);
						break;
					case -4:
					case 54:
						// Changing pages resets the scroll to the top.
						if (model.selection < 3) {
							model.selection++;
							scrollY = 0;
						}
						break;
					case -3:
					case 52:
						if (model.selection > 0) {
							model.selection--;
							scrollY = 0;
						}
						break;
					case -2:
					case 56: {
						// The next page of text is one screen minus a line: scrollY grows by 258 -
						// fontHeight while it is below (lines + 2) * fontHeight - 258. For
						// example, with a 16-pixel font and 30 lines, the limit is 254, so two
						// presses reach 484.
						int lines = 0;
						switch (model.selection) {
						case 0:
							lines = model.helpExplain.length;
							break;
						case 1:
							lines = model.helpSave.length;
							break;
						case 2:
							lines = model.helpControl.length;
							break;
						case 3:
							lines = model.helpSkill.length;
							break;
						default:
							break;
						}
						if (scrollY < (lines + 2) * Draw.fontHeight - 258) {
							scrollY += 258 - Draw.fontHeight;
						}
					}
						break;
					case -1:
					case 50:
						// scrollY only moves in whole steps from 0, so scrolling up always lands
						// back on 0 exactly.
						if (scrollY > 0) {
							scrollY -= 258 - Draw.fontHeight;
						}
						break;
					default:
						break;
					}
					break;
				case 8:
					switch (lastKeyPressed) {
					case -7:
						switchScene(GameController.previousScene);
						break;
					case -2:
					case 56:
						// Same paging as help, with the limit taken from the about text without
						// the extra two lines.
						if (scrollY < model.aboutLines.length * Draw.fontHeight - 258) {
							scrollY += 258 - Draw.fontHeight;
						}
						break;
					case -1:
					case 50:
						if (scrollY > 0) {
							scrollY -= 258 - Draw.fontHeight;
						}
						break;
					default:
						break;
					}
					break;
				case 9:
					switch (lastKeyPressed) {
					case -6:
					case -5:
					case 53:
						// Leaving the result screen tears the match down, switches to selection,
						// and re-enters the selection mode for modeStep.
						unloadGame();
						switchScene((byte) 6);
						switch (GameController.modeStep) {
						case 1:
							model.enterSelect(1);
							break;
						case 2:
							// A campaign still in progress restores country, hero and city across
							// enterSelect and reopens the city step with slot 0 loaded.
							if (!model.storyDone) {
								byte u = model.country;
								byte w = model.hero;
								byte v = model.groupIndex;
								model.enterSelect(2);
								model.country = u;
								model.hero = w;
								model.groupIndex = v;
								model.selection = 3;
								loadHeadImage(model.country, 0);
							} else {
								model.enterSelect(2);
							}
							break;
						case 3:
							model.enterSelect(3);
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
					break;
				case 14: {
					/* 退出游戏确认 */
					if (model.selection == 0) {
						// In the confirm step, -6 returns to the title through model.setScene,
						// with no image swap needed, and -7 moves on to the channel screen.
						if (lastKeyPressed == -6) {
							model.setScene((byte) 2);
						} else if (lastKeyPressed == -7) {
							// The exit background is read from the application's root resources.
							// On failure the trace is printed and exitBg stays null.
							System.gc();
							try {
								exitBg = Image.createImage("/exit_bg.png");
							} catch (IOException e) {
								e.printStackTrace();
							}
							model.selection = 1;
						}
					} else if (model.selection == 1) {
						// On the channel screen, -6 opens the channel address and -7 exits the
						// application.
						if (lastKeyPressed == -6) {
							GameController.openUrl("http://channel.example/wap/s.do?j=3channel");
						} else if (lastKeyPressed == -7) {
							_Project.instance.exitApp();
						}
					}
				}
					break;
				default:
					break;
				}

			}
			// The press is consumed so the next release cannot repeat it.
			lastKeyPressed = 0;
		}
		// Any release in the board scene ends key repeat and resets its counter.
		if (lastKeyReleased != 0) {
			if (GameController.scene == 3 && model.keyRepeat != 0) {
				model.keyRepeat = 0;
				repeatCounter = 0;
			}
			lastKeyReleased = 0;
		}
	}

	/**
	 * Moves the hand cursor one card in the keyRepeat direction, wrapping at both ends; from card
	 * 0, left goes to bufferLength - 1. It does nothing outside uiState 5.
	 */
	private void moveCursor() {
		if (model.uiState == 5) {
			switch (model.keyRepeat) {
			case 3:
				if (model.cardCursor > 0) {
					--(model.cardCursor);
				} else {
					model.cardCursor = model.units[0].bufferLength - 1;
				}
				break;
			case 4:
				if (model.cardCursor < model.units[0].bufferLength - 1) {
					++(model.cardCursor);
				} else {
					model.cardCursor = 0;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The platform calls this when the canvas leaves the screen. Music stops and paint shows the
	 * pause notice until a resume key is released.
	 */
	protected final void hideNotify() {
		System.gc();
		model.stopMusic();
		paused = true;

	}

	/**
	 * Loops while _Project.running, requesting a full repaint and then sleeping for the rest of a
	 * 100 ms frame, about ten frames per second. MIDP's repaint only queues the request, so the
	 * measured time is usually small.
	 */
	public final void run() {
		while (_Project.running) {
			frameStart = System.currentTimeMillis();
			this.repaint(0, 0, 240, 320);
			// 动画的帧率
			frameElapsed = System.currentTimeMillis() - frameStart;
			// An overlong frame skips the sleep. Exceptions from the sleep are ignored and the
			// loop carries on.
			if (frameElapsed < 100L) {
				try {
					Thread.sleep(100L - frameElapsed);
				} catch (Exception e) {
				}
			}
		}
	}
}

/*
 * Runs the rules and flow of a three- or four-seat landlord card game with character skills on the
 * Java ME platform. It deals and sorts cards, classifies and compares plays, runs bidding, play
 * and scoring through uiState, lets computer seats bid, pick cards and use skills, and keeps
 * story, free-play and unlock progress in record stores. Public methods such as setUiState,
 * onConfirm, onSelect, playComputerMove, tickCursor, tickCardWait and update are the entry points,
 * and all of them read and write the shared fields below. Each seat's hand and its analysis live
 * in units, with seat 0 being the user.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameController
{
	/**
	 * Screen and resource side. Every load, unload and input lock here goes through it, and init
	 * creates it before anything else touches it.
	 */
	private GameCanvas canvas;
	/**
	 * Menu tick counter and cursor, both set back to zero on every scene or mode change.
	 */
	public int timer;
	public byte selection;
	/**
	 * Current scene number, -1 until the first setScene; it is static, so one value serves the
	 * whole program.
	 */
	public static byte scene = -1;
	/**
	 * Scene that was current before the last setScene call.
	 */
	public static byte previousScene;
	/**
	 * Wrapped text lines for menus. loadText fills them and freeTexts releases them, both using
	 * the same index numbers.
	 */
	public String[] clewLines;
	public String[] helpExplain;
	public String[] helpSave;
	public String[] helpControl;
	public String[] helpSkill;
	public String[] aboutLines;
	public String[] storyLines;
	public String[] tipLines;
	/**
	 * One line of skill description for the skill dialog, read by loadSkillInfo; closeMenu clears
	 * it.
	 */
	public String message;
	/**
	 * Selection mode last entered by enterSelect; modes 1, 2 and 3 each set up different defaults
	 * there.
	 */
	public int mode;
	public byte pendingTable;
	public byte pendingMode;
	public boolean modeConfirm;
	public boolean rewarded;
	/**
	 * Game mode while a battle runs. checkBattleEnd, the scoring step and saveData all branch on
	 * it: 2 ties a battle to the items table and scoreBoard, and 3 to the free-play tables.
	 * enterSelect mode 1 resets it to 1.
	 */
	public static byte modeStep = 1;
	/**
	 * 1 for three seats with one 54-card deck, 2 for four seats with two decks. setPlayerCount
	 * sizes every per-game array from it, and the static cardKind, rankOf and nextSeat read it
	 * too.
	 */
	public static byte roleCount = 1;
	/**
	 * Player's group, 0 to 3. It is compared with tierByFour of a city's 1-based index to tell
	 * which cities belong to the player, and 3 skips the capture step in startGame.
	 */
	public byte country;
	public byte groupIndex;
	/**
	 * Character id, 1 to 17, of the user's seat. startGame marks it in usedIds so nextUnusedId
	 * skips it.
	 */
	public byte hero;
	public byte subIndex;
	public byte freeMap;
	public byte extraId;
	/**
	 * Per-seat state indexed by seat: hand buffer, per-kind counts, chain and group analysis,
	 * score, sides and skill charge.
	 */
	public ModeTables[] units;
	/**
	 * Nine cities built by setTable 2. Each has a type from setType, a capture flag, a value, a
	 * layout and defenders, which startGame and checkBattleEnd read.
	 */
	public ItemType[] items;
	/**
	 * Character ids for the computer seats, slot i going to seat i+1; each is -1 until startGame
	 * or loadData fills it.
	 */
	public byte[] slots;
	/**
	 * Marks which of the 17 character ids are already seated in this game, at entry id-1.
	 */
	private boolean[] usedIds;
	public boolean lockedShown;
	public boolean allCleared;
	public boolean storyDone;
	private boolean allEnded;
	/**
	 * Unlock flag per character id minus one. setTable 0 starts with three set, and each story
	 * ending unlocks one more at random.
	 */
	public boolean[] clearedStages;
	/**
	 * Carried story score per group chosen by countryOf. It is copied into seat 0 when a story
	 * battle starts and written back at scoring.
	 */
	private int[] scoreBoard;
	/**
	 * Free-play score, win count and loss count per character id minus one.
	 */
	public int[] freeScores;
	public int[] freeWins;
	public int[] freeLosses;
	/**
	 * Map number of the current table: from the city in story mode, random in mode 1, and freeMap
	 * in free play.
	 */
	public byte groupKind;
	/**
	 * Whether evaluateCard may offer or run character skills in this game.
	 */
	public boolean skillMode;
	public boolean stateDirty;
	/**
	 * Raised when the seat to act should be checked once for a skill; update consumes it.
	 */
	public boolean waitingInput;
	public boolean menuOpen;
	/**
	 * Set once the mode 9 skill has run. evaluateCard then offers no skill for the rest of the
	 * deal.
	 */
	private boolean blockedFlag;
	/**
	 * Set when a held mode 6 skill resolves. Scoring then only plays reactions and moves no
	 * points.
	 */
	private boolean heroSkipped;
	/**
	 * Mode 17 skill in force. While it lasts only a mode 17 seat may play cards, and skipTurn
	 * counts passes until it ends.
	 */
	private boolean rageMode;
	/**
	 * Set when the user's mode 11 skill runs; cleared at the start of each runPending and each
	 * deal.
	 */
	public boolean bottomRevealed;
	/**
	 * A skill held until bidding (state 3) or scoring (state 7) resolves it; pendingUnit is the
	 * seat that used it.
	 */
	private boolean actionPending;
	/**
	 * Set by evaluateCard when a computer seat should run its skill at once; update then calls
	 * runPending and clears it.
	 */
	private boolean extraAction;
	private byte pendingUnit;
	/**
	 * Seat whose skill dialog is showing, -1 when the dialog is closed.
	 */
	public byte actorIndex;
	/**
	 * Seat chosen by a targeting skill, -1 when none.
	 */
	public byte targetUnit;
	/**
	 * Skill dialog steps. runPending closes the dialog when lastMenuStage equals skillStage and
	 * otherwise advances menuStage; targetOptionCount is how many seats a targeting skill lists.
	 */
	public byte lastMenuStage;
	public byte skillStage;
	public byte targetOptionCount;
	/**
	 * Cards moved by the last skill, kept for display.
	 */
	public byte[] lostCards;
	public byte[] gainedCards;
	public int menuStage;
	public int menuOption;
	/**
	 * Passes counted while rageMode lasts.
	 */
	private int rageCounter;
	public byte effectId;
	public boolean tipsOn;
	public boolean tipShown;
	public byte tipUnit;
	public String tipText;
	public String[] tipWrapped;
	public int tipWidth;
	public int tipHeight;
	public int tipTimer;
	/**
	 * Highest bid so far, 0 to 3. At scoring, this times multiplier is each seat's stake.
	 */
	public byte highestBid;
	/**
	 * Starts at 1 each deal. Bombs, rockets and some skills double or triple it, and skill 10 can
	 * reset it.
	 */
	public byte multiplier;
	public boolean scoreShown;
	/**
	 * Phase of the current deal. setUiState assigns it only after the branch for the new phase has
	 * run.
	 */
	public byte uiState;
	public boolean defeated;
	/**
	 * Number of the first joker card and the count of card numbers per kind: 53 and 4 with one
	 * deck, 105 and 8 with two. cardKind depends on both.
	 */
	public static byte cardBase;
	public static byte cardPerSuit;
	/**
	 * Card numbers 1 to the deck length. dealCards draws from its front part, and deckLeft counts
	 * what is still undealt.
	 */
	private byte[] deck;
	private int deckLeft;
	private byte cardsPerHand;
	public byte playerCount;
	/**
	 * Cards set aside at the deal for the winning bidder, kept sorted highest first.
	 */
	public byte[] bottomCards;
	/**
	 * Set to 4 when bidding opens, to 4 minus the bid after each raise, and to 0 when the lord is
	 * set.
	 */
	public int waitTicks;
	/**
	 * Seat holding the highest bid so far; state 4 hands it the bottom cards.
	 */
	private byte pendingSeat;
	/**
	 * Set when a bid of 3 is made or every seat has bid.
	 */
	public boolean biddingDone;
	/**
	 * Seat of the lord, -1 until bidding ends; it is cleared again when the next deal starts.
	 */
	public byte landlordSeat;
	/**
	 * Seat that emptied its hand, read by scoring and by the mode 6 skill check.
	 */
	private byte selectedSeat;
	/**
	 * Bids made this round.
	 */
	public int actionCount;
	/**
	 * Order of the user's hand: 1 plain descending, 2 grouped by equal kinds. Computer hands
	 * always use 1.
	 */
	private byte sortMode;
	public byte keyRepeat;
	/**
	 * Selection flags parallel to the user's buffer.
	 */
	public boolean[] selectedCards;
	public int cardCursor;
	/**
	 * Cards now on the table, as a copy in grouped order; null when the table is clear.
	 */
	public byte[] lastCards;
	/**
	 * Play type on the table as rankOf gives it, 0 when nothing has to be beaten.
	 */
	private byte lastRank;
	/**
	 * Deciding kind of the table play, from lastValueOf.
	 */
	private byte lastValue;
	/**
	 * Seat that made the table play, -1 on a free lead.
	 */
	public byte lastPlayer;
	/**
	 * Cards played so far this deal, per kind minus 3.
	 */
	private byte[] playedKindCounts;
	/**
	 * Highest kind not yet fully played. Computer skill and lead choices read it, and it is 17 at
	 * the start of a deal.
	 */
	private byte topUnplayedKind;
	/**
	 * Seat that just passed, -1 once the pause after it ends.
	 */
	public byte passSeat;
	/**
	 * Turn timer for a computer seat; tickCursor acts once the timer passes 10.
	 */
	public boolean cursorShown;
	private int cursorTimer;
	/**
	 * Short pause after the user plays or passes, counted by tickCardWait before the turn moves
	 * on.
	 */
	public boolean cardWaiting;
	private int cardWaitTimer;
	/**
	 * Seat to act, and the seat that acted before it.
	 */
	public byte currentSeat;
	private byte prevSeat;
	/**
	 * Hand size below which a seat counts as nearly out: 3 with one deck, 8 with two.
	 */
	private byte fewCardsLimit;
	/**
	 * Set when a computer seat should act; playComputerMove acts once and clears it.
	 */
	public boolean computerMovePending;
	/**
	 * Hint presses by the user this turn; findGroup skips that many candidates, so each press
	 * offers the next one.
	 */
	private int hintIndex;
	/**
	 * Id of the loaded sound, 0 when none, so playMusic reloads only when the id changes.
	 */
	public byte musicId;
	public boolean soundOn;
	private Player player;
	/**
	 * Whether loadData 2 or 3 found a saved record.
	 */
	public boolean hasSave;
	/**
	 * True while a battle is set up. startGame and loadCharacters then keep the seats and ids
	 * already in place, which lets a loaded save resume.
	 */
	public boolean storyStarted;
	/**
	 * Last record store opened by saveData or loadData; each use closes it again.
	 */
	private RecordStore store;

	/**
	 * Builds the canvas, then sets up defaults before reading saved unlock data. The setTable
	 * calls must come first: loadData 0 reads into clearedStages and needs the array to exist.
	 */
	public final void init()
	{
		canvas = new GameCanvas();
		canvas.start(this, Display.getDisplay(_Project.instance));
		canvas.init();
		tipsOn = true;
		canvas.hudHidden = false;
		hasSave = false;
		setTable((byte) 0);
		setTable((byte) 2);
		setTable((byte) 3);
		loadData((byte) 0);
	}

	/**
	 * Switches scene, keeping the previous one and resetting cursor and timer. Some scenes also
	 * reset the scroll, start the main music or pick one of two random loading pictures.
	 */
	public final void setScene(byte target)
	{
		previousScene = scene;
		selection = 0;
		timer = 0;
		scene = target;
		switch (target)
		{
			case 2:
				canvas.scrollY = 0;
				if (soundOn)
				{
					playMusic((byte) 1);
				}
				break;
			case 10:
				canvas.loadingRole = Draw.randomInt(2);
				break;
			case 7:
			case 8:
				canvas.scrollY = 0;
				break;
			case 1:
				canvas.scrollY = 320;
				break;
			default:
				break;
		}
	}

	/**
	 * Reads and wraps the text for index; the indices match freeTexts. Help and story text come
	 * from one file each, cut into sections by Draw.between with a tag and the end marker "!!".
	 */
	public final void loadText(byte index)
	{
		String tipSource;
		switch (index)
		{
			case 1:
				// One random line among the first 11 lines of the tip file.
				tipSource = canvas.resources.readLine("info_clew.bmt", Draw.randomInt(11));
				clewLines = Draw.wrapText(tipSource, Draw.font, 220);
				return;
			case 2:
			{
				tipSource = canvas.resources.readTextFile("info_help.bmt");
				helpExplain = Draw.wrapText(Draw.between(tipSource, "[Explain]", "!!", 0), Draw.font, 200);
				helpSave = Draw.wrapText(Draw.between(tipSource, "[Save]", "!!", 0), Draw.font, 200);
				helpControl = Draw.wrapText(Draw.between(tipSource, "[Control]", "!!", 0), Draw.font, 200);
				helpSkill = Draw.wrapText(Draw.between(tipSource, "[Skill]", "!!", 0), Draw.font, 200);
				return;
			}
			case 3:
				tipSource = canvas.resources.readTextFile("info_about.bmt");
				aboutLines = Draw.wrapText(tipSource, Draw.font, 200);
				return;
			case 4:
			{
				tipSource = canvas.resources.readTextFile("info_story.bmt");
				// Story text follows progress: the opening until the story is done, then one
				// ending until every character is unlocked, then the final ending.
				if (!storyDone)
				{
					storyLines = Draw.wrapText(Draw.between(tipSource, "[Start]", "!!", 0), Draw.font, 200);
				}
				else if (!allEnded)
				{
					storyLines = Draw.wrapText(Draw.between(tipSource, "[EndOne]", "!!", 0), Draw.font, 200);
				}
				else
				{
					storyLines = Draw.wrapText(Draw.between(tipSource, "[EndAll]", "!!", 0), Draw.font, 200);
				}
				return;
			}
			case 5:
				// Fixed note about unlocks, wrapped to a narrower width than the other texts.
				tipSource = "每次通关后将随机激活一个人物，全部人物激活后开启自由模式下技能使用。";
				tipLines = Draw.wrapText(tipSource, Draw.font, 150);
				break;
			default:
				break;
		}
	}

	/**
	 * Drops the wrapped lines that loadText built for the same index so they can be garbage
	 * collected.
	 */
	public final void freeTexts(byte index)
	{
		switch (index)
		{
			case 1:
				clewLines = null;
				return;
			case 2:
				helpExplain = null;
				helpSave = null;
				helpControl = null;
				helpSkill = null;
				return;
			case 3:
				aboutLines = null;
				return;
			case 4:
				storyLines = null;
				return;
			case 5:
				tipLines = null;
				break;
			default:
				break;
		}
	}

	public final void loadSkillInfo(int index)
	{
		message = canvas.resources.readLine("info_skill.bmt", index);
	}

	public final void clearMessage()
	{
		message = null;
	}

	/**
	 * Draws random ids until an unused one comes up, marks it and returns it as 1 to 17. The loop
	 * ends only on a free id, so at least one of the 17 must be unused.
	 */
	private byte nextUnusedId()
	{
		int id;
		do
		{
			id = Draw.randomInt(17);
		}
		while (usedIds[id]);

		usedIds[id] = true;
		return (byte) (id + 1);
	}

	/**
	 * Swaps the selection screen resources from the old mode to the new one, then applies the new
	 * mode's defaults. Mode 2 frees and reloads the story and tip text, because the story text
	 * depends on progress that may have changed.
	 */
	public final void enterSelect(int index)
	{
		canvas.unloadSelect(mode);
		canvas.loadSelect(index);
		canvas.modeChanging = false;
		canvas.tableChanging = false;
		pendingTable = 1;
		pendingMode = 1;
		selection = 0;
		timer = 0;
		mode = index;
		if (mode == 2)
		{
			canvas.textScroll = 0;
			canvas.scrollY = 0;
			subIndex = 0;
			groupIndex = 0;
			hero = 1;
			country = 0;
			canvas.scrollLocked = false;
			freeTexts((byte) 4);
			freeTexts((byte) 5);
			loadText((byte) 4);
			loadText((byte) 5);
		}
		else if (mode == 1)
		{
			storyDone = false;
			modeConfirm = false;
			roleCount = 1;
			modeStep = 1;
		}
		else if (mode == 3)
		{
			hero = 6;
			subIndex = 1;
			freeMap = 1;
		}
	}

	/**
	 * Maps 0 to 3 to group 0, 4 to 6 to group 1 and 7 or more to group 2; for example 5 gives 1.
	 * Callers pass a 1-based city index, so cities 0 to 2, 3 to 5 and 6 to 8 form the three
	 * groups.
	 */
	public static byte tierByFour(int codeTier)
	{
		byte b2;
		if (codeTier < 4)
		{
			b2 = 0;
		}
		else if (codeTier < 7)
		{
			b2 = 1;
		}
		else
		{
			b2 = 2;
		}

		return b2;
	}

	/**
	 * Maps a character id to a group: 1 to 5 give 0, 6 to 10 give 1, 11 to 15 give 2, and 16 or
	 * more give 3. For example id 12 gives 2. It picks the scoreBoard entry that holds a hero's
	 * story score.
	 */
	public static byte countryOf(int levelTier)
	{
		byte b2;
		if (levelTier < 6)
		{
			b2 = 0;
		}
		else if (levelTier < 11)
		{
			b2 = 1;
		}
		else if (levelTier < 16)
		{
			b2 = 2;
		}
		else
		{
			b2 = 3;
		}

		return b2;
	}

	/**
	 * Moves groupIndex to the first later city outside the player's group. tierByFour(index + 2)
	 * is the group of city index + 1. Example: country 0 and groupIndex 0 skip cities 1 and 2 and
	 * land on 3. If no such city exists, groupIndex stays put.
	 */
	public final void nextCity()
	{
		for (byte index = groupIndex; index < items.length - 1; ++index)
		{
			if (tierByFour(index + 2) == country)
			{
				continue;
			}

			groupIndex = (byte) (index + 1);
			break;
		}
	}

	/**
	 * Moves groupIndex to the nearest earlier city outside the player's group; tierByFour(index)
	 * is the group of city index - 1. Example: country 1 and groupIndex 6 skip 5, 4 and 3 and land
	 * on 2.
	 */
	public final void prevCity()
	{
		for (byte index = groupIndex; index > 0; --index)
		{
			if (tierByFour(index) == country)
			{
				continue;
			}

			groupIndex = (byte) (index - 1);
			break;
		}
	}

	/**
	 * Resets one progress table: 0 the unlock flags, 2 the story scores and cities, 3 the
	 * free-play records. The indices match saveData and loadData.
	 */
	public final void setTable(byte index)
	{
		switch (index)
		{
			case 0:
				allEnded = false;
				clearedStages = new boolean[17];
				for (int index2 = 0; index2 < clearedStages.length; ++index2)
				{
					clearedStages[index2] = false;
				}

				// Characters 1, 6 and 11 start unlocked.
				clearedStages[0] = true;
				clearedStages[5] = true;
				clearedStages[10] = true;
				allCleared = false;
				return;
			case 2:
				scoreBoard = new int[4];
				for (int index2 = 0; index2 < scoreBoard.length; ++index2)
				{
					scoreBoard[index2] = 0;
				}

				items = new ItemType[9];
				for (int index2 = 0; index2 < items.length; ++index2)
				{
					items[index2] = new ItemType();
				}

				// City i gets type i + 1.
				for (int index2 = 0; index2 < items.length; ++index2)
				{
					(items[index2]).setType((byte) (index2 + 1));
				}

				rewarded = false;
				return;
			case 3:
				freeScores = new int[17];
				freeWins = new int[17];
				freeLosses = new int[17];
				for (int index2 = 0; index2 < freeScores.length; ++index2)
				{
					freeScores[index2] = 0;
					freeWins[index2] = 0;
					freeLosses[index2] = 0;
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Opens the skill dialog at its first step and unlocks input.
	 */
	private void beginTurn()
	{
		menuStage = 0;
		canvas.loadWordDialog();
		menuOpen = true;
		canvas.setInputLocked(false);
	}

	/**
	 * Closes the skill dialog and drops its text.
	 */
	public final void closeMenu()
	{
		actorIndex = -1;
		canvas.unloadWordDialog();
		menuOpen = false;
		message = null;
	}

	/**
	 * Decides whether seat unit may use its skill now. It needs skillMode, a charge of at least
	 * the skill cost, and no mode 9 skill used this deal. Each skill mode is allowed only in some
	 * uiStates: 2 before bidding, 3 during bidding, 4 once the lord is set, 5 in play, 6 after a
	 * hand empties. For the user it opens the dialog; for a computer it sets extraAction so that
	 * update runs runPending.
	 */
	public final void evaluateCard(byte unit)
	{
		if (skillMode && units[unit].skillLevel >= units[unit].skillCost && !blockedFlag)
		{
			boolean flag = false;
			skillStage = 1;
			lastMenuStage = 1;
			targetOptionCount = 1;
			extraAction = false;
			// Each accepted case sets how many dialog steps the skill takes and at which step
			// runPending applies it. Targeting skills list every other seat.
			switch (uiState)
			{
				case 2:
					switch (units[unit].mode)
					{
						case 1:
							lastMenuStage = 1;
							skillStage = 1;
							flag = true;
							break;
						default:
							break;
					}
					break;
				case 3:
					switch (units[unit].mode)
					{
						case 5:
							lastMenuStage = 1;
							skillStage = 1;
							flag = true;
							break;
						case 11:
							// Mode 11 takes one step in a three-seat game. In a four-seat game the
							// user's dialog takes two steps, and computer seats keep the defaults.
							if (roleCount == 1)
							{
								lastMenuStage = 1;
								skillStage = 1;
							}
							else if (unit == 0)
							{
								lastMenuStage = 2;
								skillStage = 1;
							}

							flag = true;
							break;
						default:
							break;
					}
					break;
				case 4:
					switch (units[unit].mode)
					{
						case 12:
							// Mode 12 cannot be used by the lord.
							if (landlordSeat != unit)
							{
								lastMenuStage = 2;
								skillStage = 1;
								flag = true;
							}
							break;
						default:
							break;
					}
					break;
				case 5:
					switch (units[unit].mode)
					{
						case 2:
						case 4:
						case 7:
						case 9:
						case 14:
							// These modes work only on the seat's own turn.
							if (currentSeat == unit)
							{
								lastMenuStage = 2;
								skillStage = 1;
								flag = true;
							}
							break;
						case 3:
							lastMenuStage = 2;
							skillStage = 1;
							flag = true;
							break;
						case 8:
							lastMenuStage = 2;
							skillStage = 2;
							targetOptionCount = (byte) (playerCount - 1);
							flag = true;
							break;
						case 10:
							lastMenuStage = 2;
							skillStage = 2;
							targetOptionCount = (byte) (playerCount - 1);
							flag = true;
							break;
						case 13:
						case 15:
							lastMenuStage = 3;
							skillStage = 2;
							targetOptionCount = (byte) (playerCount - 1);
							flag = true;
							break;
						case 16:
						case 17:
							lastMenuStage = 1;
							skillStage = 1;
							flag = true;
							break;
						default:
							break;
					}
					break;
				case 6:
					switch (units[unit].mode)
					{
						case 6:
							// Mode 6 applies only when the seat that emptied its hand is neither
							// this seat nor one of its allies.
							if (selectedSeat != unit && !isAlly(unit, selectedSeat))
							{
								lastMenuStage = 1;
								skillStage = 1;
								flag = true;
							}
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}

			if (flag)
			{
				// The user picks options and targets in the dialog; the skill's description line
				// is loaded first.
				if (unit == 0)
				{
					actorIndex = unit;
					canvas.textScroll = 0;
					menuOption = 0;
					loadSkillInfo(units[0].mode - 1);
					beginTurn();
					return;
				}

				// Computer seats skip the target step, because runPending picks their targets
				// itself.
				switch (units[unit].mode)
				{
					case 3:
					case 8:
					case 10:
						lastMenuStage = 1;
						break;
					default:
						break;
				}

				extraAction = true;
			}
		}
	}

	/**
	 * Applies seat's skill. A computer seat first checks a per-mode condition on its hand or the
	 * table and gives up if it fails; then the effect runs. On success the charge is paid and
	 * every hand is re-sorted and re-analysed. On failure menuStage steps back by one.
	 */
	public final void runPending(byte seat)
	{
		boolean isPending = false;
		bottomRevealed = false;
		actionPending = false;
		targetUnit = -1;
		label580:
		{
			// computer players only use a skill when their hand makes it worthwhile
			if (seat != 0)
			{
				boolean flag = false;
				switch (units[seat].mode)
				{
					case 1:
						// Mode 1 takes the first bid, so a computer uses it with a strong hand.
						if (units[seat].handScore > 6)
						{
							flag = true;
						}
						break;
					case 2:
					case 14:
						// Modes 2 and 14 throw away the lowest card, so a computer uses them when
						// its lowest loose group is that loose single.
						if (units[seat].groups[0] != null && units[seat].lowRank == cardKind(units[seat].groups[0][units[seat].groups[0].length - 1]))
						{
							flag = true;
						}
						break;
					case 3:
						if (Draw.randomInt(3) == 0)
						{
							flag = true;
						}
						break;
					case 4:
						// Mode 4 throws away three random cards. A computer uses it when leading
						// with exactly four cards, or with more than three loose singles and four
						// or five cards left.
						if (lastPlayer == -1 && units[seat].bufferLength == 4
								|| units[seat].groups[0] != null && units[seat].groups[0].length > 3 && units[seat].bufferLength > 3 && units[seat].bufferLength < 6)
						{
							flag = true;
						}
						break;
					case 5:
						if (units[seat].handScore < 6)
						{
							flag = true;
						}
						break;
					case 6:
						flag = true;
						break;
					case 7:
						// Mode 7 swaps cards and doubles the stakes. A computer uses it when its
						// lowest kind is below 7 and no opponent has fewer than 10 cards.
						if (units[seat].lowRank < 7 && !opponentNearlyOut(seat, 10))
						{
							flag = true;
						}
						break;
					case 8:
						flag = true;
						break;
					case 9:
						// Mode 9 is used when no opponent is under 5 cards, a card above kind 14
						// is still out, the seat has no rocket and it holds fewer than four twos
						// (workspace 12 is kind 15).
						if (!opponentNearlyOut(seat, 5) && topUnplayedKind > 14 && !units[seat].hasRocket && units[seat].workspace[12] < 4)
						{
							flag = true;
						}
						break;
					case 10:
						flag = true;
						break;
					case 11:
						flag = true;
						break;
					case 12:
					{
						// Mode 12 is used when a bottom card is kind 13 or higher.
						for (int index = 0; index < bottomCards.length; ++index)
						{
							if (cardKind(bottomCards[index]) >= 13)
							{
								flag = true;
								break;
							}
						}
						break;
					}
					case 13:
						if (topUnplayedKind > 13)
						{
							flag = true;
						}
						break;
					case 15:
						flag = true;
						break;
					case 16:
						// Mode 16 takes over the lead when an opponent made a high table play: a
						// deciding kind above 14, or a type above 6.
						if (isOpponent(seat, lastPlayer) && (lastValueOf(lastCards, lastRank) > 14 || lastRank > 6))
						{
							flag = true;
						}
						break;
					case 17:
						if (lastPlayer == -1 && units[seat].moveCount < 5)
						{
							flag = true;
						}
						break;
					default:
						break;
				}

				if (!flag)
				{
					break label580;
				}
			}

			switch (units[seat].mode)
			{
				// Mode 1 is held until clearPendingAction gives this seat the turn when bidding
				// opens.
				case 1:
					isPending = true;
					actionPending = true;
					pendingUnit = seat;
					break;
				case 2:
					// Mode 2 drops the hand's lowest card if more than one card remains.
					if (units[seat].bufferLength > 1)
					{
						isPending = true;
						lostCards = null;
						lostCards = new byte[1];
						lostCards[0] = units[seat].buffer[units[seat].bufferLength - 1];
						units[seat].removeCards(lostCards);
					}
					break;
				case 3:
					isPending = true;
					break;
				case 4:
					// Mode 4 drops three distinct random cards. Whenever a pick repeats an earlier
					// one, the inner loop draws again and restarts the duplicate check from the
					// first pick.
					if (units[seat].bufferLength > 3)
					{
						isPending = true;
						lostCards = null;
						lostCards = new byte[3];
						int[] picks = new int[3];
						for (int index = 0; index < lostCards.length; ++index)
						{
							picks[index] = Draw.randomInt(units[seat].bufferLength);
							for (int index2 = 0; index2 < index; ++index2)
							{
								for (; picks[index] == picks[index2]; index2 = 0)
								{
									picks[index] = Draw.randomInt(units[seat].bufferLength);
								}
							}

							lostCards[index] = units[seat].buffer[picks[index]];
						}

						units[seat].removeCards(lostCards);
					}
					break;
				case 5:
					isPending = true;
					// Mode 5 redeals every hand and the bottom cards.
					dealCards();
					break;
				case 6:
					// Mode 6 is held until scoring, where clearPendingAction sets heroSkipped and
					// the deal then moves no points.
					isPending = true;
					actionPending = true;
					pendingUnit = seat;
					break;
				case 7:
					// Mode 7 takes one random card from each other seat and gives back one of this
					// seat's lowest cards, then doubles the stakes. Example with three seats: this
					// seat's last two cards go out, one to each opponent, in return for one random
					// card each. lostCards records what was given and gainedCards what was taken.
					if (units[seat].bufferLength > playerCount - 1)
					{
						isPending = true;
						lostCards = null;
						gainedCards = null;
						lostCards = new byte[playerCount - 1];
						gainedCards = new byte[playerCount - 1];
						int index2 = 0;
						for (int index3 = 0; index3 < playerCount; ++index3)
						{
							if (index3 != seat)
							{
								int index4 = Draw.randomInt(units[index3].bufferLength);
								gainedCards[index2] = units[index3].buffer[index4];
								units[index3].buffer[index4] = units[seat].buffer[units[seat].bufferLength - 1 - index2];
								lostCards[index2] = units[index3].buffer[index4];
								units[seat].buffer[units[seat].bufferLength - 1 - index2] = gainedCards[index2];
								++index2;
							}
						}

						multiplier <<= 1;
					}
					break;
				case 8:
					// Mode 8 blocks a seat. The user's target is menuOption + 1, a non-lord
					// targets the lord, and the lord targets a random opponent. It fails against
					// the seat that made the table play.
					if (seat == 0)
					{
						targetUnit = (byte) (menuOption + 1);
					}
					else if (seat != landlordSeat)
					{
						targetUnit = landlordSeat;
					}
					else
					{
						targetUnit = units[seat].opponents[Draw.randomInt(units[seat].opponents.length)];
					}

					if (targetUnit != lastPlayer)
					{
						isPending = true;
						units[targetUnit].blocked = true;
						units[targetUnit].skippedTurns = 0;
					}
					break;
				case 9:
					// Mode 9 picks playerCount - 1 distinct random cards of this seat and trades
					// each for another seat's first card, which is its highest after sorting. It
					// then sets blockedFlag.
					if (units[seat].bufferLength > playerCount - 1)
					{
						isPending = true;
						lostCards = null;
						gainedCards = null;
						lostCards = new byte[playerCount - 1];
						gainedCards = new byte[playerCount - 1];
						int[] picks = new int[lostCards.length];
						int index2 = 0;
						for (int index3 = 0; index3 < lostCards.length; ++index3)
						{
							picks[index3] = Draw.randomInt(units[seat].bufferLength);
							for (int index4 = 0; index4 < index3; ++index4)
							{
								for (; picks[index3] == picks[index4]; index4 = 0)
								{
									picks[index3] = Draw.randomInt(units[seat].bufferLength);
								}
							}

							lostCards[index3] = units[seat].buffer[picks[index3]];
						}

						for (int index5 = 0; index5 < playerCount; ++index5)
						{
							if (index5 != seat)
							{
								byte b2 = units[index5].buffer[0];
								units[index5].buffer[0] = lostCards[index2];
								units[seat].buffer[picks[index2]] = b2;
								gainedCards[index2] = b2;
								++index2;
							}
						}

						blockedFlag = true;
					}
					break;
				case 10:
					// In mode 10 the user either doubles the stakes (option 0) or resets them to 1
					// (option 1). A computer doubles on a free lead when it could empty its hand
					// in one play, and resets when stakes exceed 1, it has more than two plays
					// left and an opponent has fewer than 3 cards.
					if (seat == 0)
					{
						isPending = true;
						if (menuOption == 0)
						{
							multiplier <<= 1;
						}
						else if (menuOption == 1)
						{
							multiplier = 1;
						}
					}
					else if (lastPlayer == -1)
					{
						if (units[seat].moveCount == 1)
						{
							isPending = true;
							multiplier <<= 1;
							menuOption = 0;
						}
					}
					else if (multiplier > 1 && units[seat].moveCount > 2 && opponentNearlyOut(seat, 3))
					{
						isPending = true;
						multiplier = 1;
						menuOption = 1;
					}
					break;
				case 11:
					// Mode 11 shows the user the bottom cards at once. A computer's use is held so
					// that its bid in playComputerMove can react to those cards.
					isPending = true;
					if (seat == 0)
					{
						bottomRevealed = true;
					}
					else
					{
						actionPending = true;
						pendingUnit = seat;
					}
					break;
				case 12:
					// Mode 12 lets a non-lord trade its lowest cards for the bottom cards the lord
					// took, one for each bottom card. bottomCards is then updated to the cards the
					// lord now holds in their place, and gainedCards keeps the originals.
					if (landlordSeat != seat)
					{
						isPending = true;
						targetUnit = landlordSeat;
						gainedCards = null;
						gainedCards = new byte[bottomCards.length];
						for (int index = 0; index < bottomCards.length; ++index)
						{
							for (int index7 = 0; index7 < units[targetUnit].buffer.length; ++index7)
							{
								if (units[targetUnit].buffer[index7] != bottomCards[index])
								{
									continue;
								}

								byte b2 = units[targetUnit].buffer[index7];
								units[targetUnit].buffer[index7] = units[seat].buffer[units[seat].bufferLength - 1 - index];
								units[seat].buffer[units[seat].bufferLength - 1 - index] = b2;
								bottomCards[index] = units[targetUnit].buffer[index7];
								gainedCards[index] = b2;
								break;
							}
						}
					}
					break;
				case 13:
					// Mode 13 removes the target's lowest and highest card. The user's target
					// needs more than two cards, a computer's target more than five.
					if (seat == 0)
					{
						targetUnit = (byte) (menuOption + 1);
						if (units[targetUnit].bufferLength > 2)
						{
							isPending = true;
						}
					}
					else
					{
						if (seat != landlordSeat)
						{
							targetUnit = landlordSeat;
						}
						else
						{
							targetUnit = units[seat].opponents[Draw.randomInt(units[seat].opponents.length)];
						}

						if (units[targetUnit].bufferLength > 5)
						{
							isPending = true;
						}
					}

					if (isPending)
					{
						lostCards = null;
						lostCards = new byte[2];
						lostCards[0] = units[targetUnit].buffer[units[targetUnit].bufferLength - 1];
						lostCards[1] = units[targetUnit].buffer[0];
						units[targetUnit].removeCards(lostCards);
					}
					break;
				case 14:
					// Mode 14 drops this seat's lowest card and wipes every other seat's hit count
					// and skill charge.
					if (units[seat].bufferLength > 1)
					{
						isPending = true;
						lostCards = null;
						lostCards = new byte[1];
						lostCards[0] = units[seat].buffer[units[seat].bufferLength - 1];
						units[seat].removeCards(lostCards);
						for (int index = 0; index < playerCount; ++index)
						{
							if (seat != index)
							{
								units[index].hitCount = 0;
								units[index].skillLevel = 0;
							}
						}

					}
					break;
				case 15:
					// Mode 15 removes one random card from the target. A computer uses it only
					// when the target holds exactly two cards and did not make the table play.
					if (seat == 0)
					{
						targetUnit = (byte) (menuOption + 1);
						if (units[targetUnit].bufferLength > 1)
						{
							isPending = true;
						}
					}
					else
					{
						if (seat != landlordSeat)
						{
							targetUnit = landlordSeat;
						}
						else
						{
							targetUnit = units[seat].opponents[Draw.randomInt(units[seat].opponents.length)];
						}

						if (units[targetUnit].bufferLength > 1 && lastPlayer != targetUnit && units[targetUnit].bufferLength == 2)
						{
							isPending = true;
						}
					}

					if (isPending)
					{
						lostCards = null;
						lostCards = new byte[1];
						lostCards[0] = units[targetUnit].buffer[Draw.randomInt(units[targetUnit].bufferLength)];
						units[targetUnit].removeCards(lostCards);
					}
					break;
				case 16:
					// Mode 16 makes this seat the holder of the table play and the seat to act.
					// The user then gets the same short pause as after a play, and a computer's
					// pending move is dropped.
					if (lastPlayer != -1)
					{
						isPending = true;
						lastPlayer = seat;
						currentSeat = seat;
						if (seat == 0)
						{
							startCardWait();
							break;
						}

						computerMovePending = false;
					}
					break;
				case 17:
					// Mode 17 starts rage on a free lead.
					if (lastPlayer == -1)
					{
						isPending = true;
						rageMode = true;
						rageCounter = 0;
					}
					break;
				default:
					break;
			}
		}

		if (isPending)
		{
			ModeTables unit = units[seat];
			// Pays the skill cost, with the charge floored at zero.
			unit.skillLevel -= units[seat].skillCost;
			if (unit.skillLevel < 0)
			{
				unit.skillLevel = 0;
			}

			if (seat == 0)
			{
				if (lastMenuStage == skillStage)
				{
					closeMenu();
				}
				else
				{
					++menuStage;
				}
			}
			else
			{
				actorIndex = seat;
				beginTurn();
				units[seat].playSequence((byte) 3);
			}

			// Skills can move cards between any seats, so every hand is re-sorted, recounted and
			// re-analysed.
			for (byte index = 0; index < playerCount; ++index)
			{
				sortHand(index, (byte) 1);
				countTypes(index);
				evaluateUnit(index);
			}
			return;
		}

		--menuStage;
	}

	/**
	 * Resolves a held skill when bidding or scoring begins. Mode 1 makes its seat act first and
	 * mode 6 sets heroSkipped; any other held mode is simply dropped.
	 */
	private void clearPendingAction()
	{
		if (actionPending)
		{
			switch (units[pendingUnit].mode)
			{
				case 1:
					currentSeat = pendingUnit;
					break;
				case 6:
					heroSkipped = true;
					break;
				default:
					break;
			}
			pendingUnit = -1;
			actionPending = false;
		}
	}

	/**
	 * Charges seat's skill meter: ten hits make one level, up to three, and the marker shows the
	 * gain. Example: hitCount 8 at level 1 plus 3 gives 11, so the level becomes 2 with hitCount
	 * 1. Once level 3 is reached the count stays 0 and the shown gain is 10 minus the old count.
	 */
	private void addHit(byte seat, int amount)
	{
		byte oldKey = units[seat].hitCount;
		ModeTables unit = units[seat];
		unit.hitCount += amount;
		// every ten hits charge one skill level, up to three
		if (unit.skillLevel < 3 && unit.hitCount > 9)
		{
			unit.hitCount %= 10;
			++unit.skillLevel;
		}

		if (unit.skillLevel == 3)
		{
			unit.hitCount = 0;
		}

		canvas.markerVisible = true;
		canvas.markerFrame = 0;
		canvas.markerSeat = seat;
		if (units[seat].skillLevel < 3)
		{
			canvas.effectValue = amount;
		}
		else
		{
			canvas.effectValue = 10 - oldKey;
		}
	}

	/**
	 * Called each tick. When a skill check is flagged, it checks currentSeat for a skill; a
	 * computer seat's skill then runs at once.
	 */
	public final void update()
	{
		if (waitingInput)
		{
			evaluateCard(currentSeat);
			waitingInput = false;
			if (extraAction)
			{
				runPending(currentSeat);
				extraAction = false;
			}
		}
	}

	/**
	 * Removes the bomb or rocket effect and marks none showing.
	 */
	public final void clearEffect()
	{
		canvas.effectOffset = 0;
		canvas.unloadEffect();
		effectId = 0;
	}

	/**
	 * Shows one of a seat's six dialog lines, index 1 to 6, in a speech tip; a tip already showing
	 * is kept. Text wider than 70 pixels wraps at 70, otherwise the box fits the text.
	 */
	private void showTip(byte unit, int index)
	{
		if (!tipShown)
		{
			tipShown = true;
			tipText = units[unit].labels[index - 1];
			tipUnit = unit;
			tipTimer = 0;
			if (Draw.font.stringWidth(tipText) > 70)
			{
				tipWrapped = Draw.wrapText(tipText, Draw.font, 70);
				tipWidth = 70;
				tipHeight = Draw.fontHeight * tipWrapped.length;
				return;
			}

			tipWidth = Draw.font.stringWidth(tipText);
			tipHeight = Draw.fontHeight;
		}
	}

	/**
	 * Clears every tip field; tipUnit -1 means no tip.
	 */
	public final void hideTip()
	{
		tipShown = false;
		tipText = null;
		tipUnit = -1;
		tipWidth = 0;
		tipHeight = 0;
		tipWrapped = null;
	}

	/**
	 * Loads the score panel and starts its slide from the beginning.
	 */
	public final void showInfo()
	{
		canvas.loadScore();
		scoreShown = true;
		canvas.slideFrame = 0;
		canvas.panelSlide = 0;
	}

	/**
	 * Unloads the score panel; setUiState calls this on every phase change.
	 */
	public final void hideInfo()
	{
		canvas.unloadScore();
		scoreShown = false;
		canvas.slideFrame = 0;
		canvas.panelSlide = 0;
	}

	/**
	 * Sets up a battle for start mode index: 1 random opponents, 2 a story city, 3 free play.
	 * Setup is skipped when storyStarted says a battle is already in place. It then chooses
	 * skillMode and moves to scene 10. setPlayerCount must come first, because it rebuilds units
	 * and slots, which the rest fills in.
	 */
	public final void startGame(byte index)
	{
		if (!storyStarted)
		{
			setPlayerCount(roleCount);
			usedIds = new boolean[17];
			for (int index2 = 0; index2 < usedIds.length; ++index2)
			{
				usedIds[index2] = false;
			}

			switch (index)
			{
				case 1:
					// Random map 1 to 4. The user's id is drawn as well, then one id for each
					// computer seat.
					groupKind = (byte) (Draw.randomInt(4) + 1);
					hero = nextUnusedId();
					usedIds[hero - 1] = true;
					slots[0] = nextUnusedId();
					slots[1] = nextUnusedId();
					if (roleCount == 2)
					{
						slots[2] = nextUnusedId();
					}

					for (int index2 = 0; index2 < playerCount; ++index2)
					{
						units[index2].score = 100;
					}
					break;
				case 2:
				{
					// A city battle marks the three cities of the player's own group as captured;
					// group 3 owns none of them.
					if (country != 3)
					{
						int first = 0;
						int last = 0;
						switch (country)
						{
							case 0:
								first = 1;
								last = 3;
								break;
							case 1:
								first = 4;
								last = 6;
								break;
							case 2:
								first = 7;
								last = 9;
								break;
							default:
								break;
						}

						for (int index2 = first - 1; index2 <= last - 1; ++index2)
						{
							items[index2].captured = true;
						}
					}

					groupKind = items[groupIndex].mapNumber;
					usedIds[hero - 1] = true;
					// Seats take the city's defenders first, then random unused ids for any seats
					// left over.
					for (int index2 = 0; index2 < slots.length; ++index2)
					{
						if (index2 < items[groupIndex].defenders.length)
						{
							slots[index2] = items[groupIndex].defenders[index2];
							usedIds[slots[index2] - 1] = true;
						}
						else
						{
							slots[index2] = nextUnusedId();
						}
					}

					// The user carries the score kept for the hero's group. With layout 0 one
					// defender gets the city's value and the other seat 100; with layout 1 two
					// defenders share it, so a value of 300 gives 150 each.
					units[0].score = scoreBoard[countryOf(hero)];
					if (items[groupIndex].layout == 0)
					{
						units[1].score = items[groupIndex].value;
						units[2].score = 100;
					}
					else if (items[groupIndex].layout == 1)
					{
						units[1].score = items[groupIndex].value >> 1;
						units[2].score = items[groupIndex].value >> 1;
					}

					if (roleCount == 2)
					{
						units[3].score = 100;
					}
					break;
				}
				case 3:
					// In free play subIndex is the chosen first opponent, and the other seats are
					// random.
					usedIds[hero - 1] = true;
					usedIds[subIndex - 1] = true;
					slots[0] = subIndex;
					slots[1] = nextUnusedId();
					if (roleCount == 2)
					{
						slots[2] = nextUnusedId();
					}

					groupKind = freeMap;
					units[0].score = freeScores[hero - 1];
					for (int index2 = 1; index2 < playerCount; ++index2)
					{
						units[index2].score = 100;
					}
					break;
				default:
					break;
			}
		}

		// Skills are always on in story battles, and in free play only once every character is
		// unlocked.
		if (index == 2 || index == 3 && allEnded)
		{
			skillMode = true;
		}
		else
		{
			skillMode = false;
		}

		canvas.switchScene((byte) 10);
	}

	/**
	 * Fills each computer seat from its character id: role art, animation file and a fixed
	 * position per id and seat, with seat 1 drawn flipped. Six dialog lines per seat are cut from
	 * info_dialog, and then the deal starts with setUiState 1.
	 */
	public final void loadCharacters()
	{
		String text = canvas.resources.readTextFile("info_dialog.bmt");
		// A fresh battle clears the lord and the turn and gives seat 0 the hero's id. A resumed
		// one keeps the loaded values, which setUiState 1 uses to choose who starts.
		if (!storyStarted)
		{
			landlordSeat = -1;
			currentSeat = -1;
			units[0].mode = hero;
		}

		units[0].init();
		for (byte index = 1; index < playerCount; ++index)
		{
			byte kind = slots[index - 1];
			canvas.loadRole(kind);
			int x = 0;
			int y = 0;
			int imgWidth = 0;
			int imgHeight = 0;
			units[index].mode = kind;
			switch (kind)
			{
				case 1:
					units[index].load(canvas.mengdeFace, "/ani_mengde");
					switch (index)
					{
						case 1:
							x = 215;
							y = 193;
							imgWidth = 197;
							units[index].flip(true);
							break;
						case 2:
							x = 26;
							y = 3;
							imgWidth = 197;
							break;
						case 3:
							x = 121;
							y = 98;
							imgWidth = 162;
							break;
						default:
							break;
					}

					imgHeight = (imgWidth + 2);
					break;
				case 2:
					units[index].load(canvas.wenyuanFace, "/ani_wenyuan");
					switch (index)
					{
						case 1:
							x = 216;
							y = 199;
							imgWidth = 202;
							units[index].flip(true);
							break;
						case 2:
							x = 24;
							y = 4;
							imgWidth = 202;
							break;
						case 3:
							x = 119;
							y = 99;
							imgWidth = 165;
							break;
						default:
							break;
					}

					imgHeight = (imgWidth + 3);
					break;
				case 3:
					units[index].load(canvas.yuanrangFace, "/ani_yuanrang");
					switch (index)
					{
						case 1:
							x = 212;
							y = 201;
							imgWidth = 198;
							units[index].flip(true);
							break;
						case 2:
							x = 29;
							y = 11;
							imgWidth = 198;
							break;
						case 3:
							x = 123;
							y = 105;
							imgWidth = 161;
							break;
						default:
							break;
					}

					imgHeight = (imgWidth + 1);
					break;
				case 4:
					units[index].load(canvas.zhongkangFace, "/ani_zhongkang");
					switch (index)
					{
						case 1:
							x = 215;
							y = 201;
							imgWidth = 199;
							units[index].flip(true);
							break;
						case 2:
							x = 25;
							y = 8;
							imgWidth = 199;
							break;
						case 3:
							x = 121;
							y = 104;
							imgWidth = 165;
							break;
						default:
							break;
					}

					imgHeight = imgWidth;
					break;
				case 5:
					units[index].load(canvas.zhongdaFace, "/ani_zhongda");
					switch (index)
					{
						case 1:
							x = 216;
							y = 203;
							imgWidth = 198;
							units[index].flip(true);
							break;
						case 2:
							x = 29;
							y = 12;
							imgWidth = 198;
							break;
						case 3:
							x = 122;
							y = 105;
							imgWidth = 158;
							break;
						default:
							break;
					}

					imgHeight = (imgWidth + 5);
					break;
				case 6:
					units[index].load(canvas.xuandeFace, "/ani_xuande");
					switch (index)
					{
						case 1:
							x = 214;
							y = 201;
							imgWidth = 201;
							units[index].flip(true);
							break;
						case 2:
							x = 24;
							y = 8;
							imgWidth = 201;
							break;
						case 3:
							x = 120;
							y = 104;
							imgWidth = 165;
							break;
						default:
							break;
					}

					imgHeight = (imgWidth - 1);
					break;
				case 7:
					units[index].load(canvas.yunchangFace, "/ani_yunchang");
					switch (index)
					{
						case 1:
							x = 214;
							y = 203;
							imgWidth = 200;
							units[index].flip(true);
							break;
						case 2:
							x = 29;
							y = 14;
							imgWidth = 200;
							break;
						case 3:
							x = 124;
							y = 109;
							imgWidth = 162;
							break;
						default:
							break;
					}

					imgHeight = (imgWidth - 1);
					break;
				case 8:
					units[index].load(canvas.yideFace, "/ani_yide");
					switch (index)
					{
						case 1:
							x = 217;
							y = 200;
							imgWidth = 200;
							units[index].flip(true);
							break;
						case 2:
							x = 28;
							y = 8;
							imgWidth = 200;
							break;
						case 3:
							x = 123;
							y = 103;
							imgWidth = 162;
							break;
						default:
							break;
					}

					imgHeight = (imgWidth - 3);
					break;
				case 9:
					units[index].load(canvas.kongmingFace, "/ani_kongming");
					switch (index)
					{
						case 1:
							x = 216;
							y = 201;
							imgWidth = 197;
							units[index].flip(true);
							break;
						case 2:
							x = 24;
							y = 1;
							imgWidth = 197;
							break;
						case 3:
							x = 123;
							y = 100;
							imgWidth = 160;
							break;
						default:
							break;
					}

					imgHeight = (imgWidth + 2);
					break;
				case 10:
					units[index].load(canvas.zilongFace, "/ani_zilong");
					switch (index)
					{
						case 1:
							x = 216;
							y = 202;
							imgWidth = 201;
							units[index].flip(true);
							break;
						case 2:
							x = 24;
							y = 7;
							imgWidth = 201;
							break;
						case 3:
							x = 118;
							y = 101;
							imgWidth = 170;
							break;
						default:
							break;
					}

					imgHeight = (imgWidth + 1);
					break;
				case 11:
					units[index].load(canvas.zhongmouFace, "/ani_zhongmou");
					switch (index)
					{
						case 1:
							x = 213;
							y = 190;
							imgWidth = 200;
							units[index].flip(true);
							break;
						case 2:
							x = 27;
							y = 5;
							imgWidth = 200;
							break;
						case 3:
							x = 117;
							y = 95;
							imgWidth = 163;
							break;
						default:
							break;
					}

					imgHeight = (imgWidth + 1);
					break;
				case 12:
					units[index].load(canvas.gongjinFace, "/ani_gongjin");
					switch (index)
					{
						case 1:
							x = 212;
							y = 194;
							imgWidth = 204;
							units[index].flip(true);
							break;
						case 2:
							x = 28;
							y = 13;
							imgWidth = 204;
							break;
						case 3:
							x = 117;
							y = 102;
							imgWidth = 173;
							break;
						default:
							break;
					}

					imgHeight = (imgWidth + 1);
					break;
				case 13:
					units[index].load(canvas.gongfuFace, "/ani_gongfu");
					switch (index)
					{
						case 1:
							x = 214;
							y = 201;
							imgWidth = 198;
							units[index].flip(true);
							break;
						case 2:
							x = 32;
							y = 12;
							imgWidth = 198;
							break;
						case 3:
							x = 122;
							y = 102;
							imgWidth = 163;
							break;
						default:
							break;
					}

					imgHeight = (imgWidth - 1);
					break;
				case 14:
					units[index].load(canvas.xiaoqiaoFace, "/ani_xiaoqiao");
					switch (index)
					{
						case 1:
							x = 213;
							y = 198;
							imgWidth = 199;
							units[index].flip(true);
							break;
						case 2:
							x = 26;
							y = 8;
							imgWidth = 199;
							break;
						case 3:
							x = 120;
							y = 102;
							imgWidth = 160;
							break;
						default:
							break;
					}

					imgHeight = (imgWidth - 2);
					break;
				case 15:
					units[index].load(canvas.zijingFace, "/ani_zijing");
					switch (index)
					{
						case 1:
							x = 215;
							y = 199;
							imgWidth = 203;
							units[index].flip(true);
							break;
						case 2:
							x = 25;
							y = 12;
							imgWidth = 203;
							break;
						case 3:
							x = 118;
							y = 105;
							imgWidth = 163;
							break;
						default:
							break;
					}

					imgHeight = (imgWidth);
					break;
				case 16:
					units[index].load(canvas.fengxianFace, "/ani_fengxian");
					switch (index)
					{
						case 1:
							x = 210;
							y = 195;
							imgWidth = 198;
							units[index].flip(true);
							break;
						case 2:
							x = 30;
							y = 12;
							imgWidth = 198;
							break;
						case 3:
							x = 120;
							y = 102;
							imgWidth = 165;
							break;
						default:
							break;
					}

					imgHeight = (imgWidth + 2);
					break;
				case 17:
					units[index].load(canvas.diaochanFace, "/ani_diaochan");
					switch (index)
					{
						case 1:
							x = 212;
							y = 193;
							imgWidth = 193;
							units[index].flip(true);
							break;
						case 2:
							x = 27;
							y = 0;
							imgWidth = 193;
							break;
						case 3:
							x = 122;
							y = 95;
							imgWidth = 160;
							break;
						default:
							break;
					}

					imgHeight = (imgWidth + 3);
					break;
				default:
					break;
			}

			units[index].loadSequences(kind);
			units[index].setVisible(true);
			units[index].playSequence((byte) 1);
			units[index].init();
			// The four per-seat numbers reach the unit as setPosition(x, imgHeight), bodyX = y and
			// bodyY = imgWidth; imgHeight is imgWidth plus a per-character offset.
			units[index].setPosition(x, imgHeight);
			units[index].bodyX = y;
			units[index].bodyY = imgWidth;
			for (byte labelIndex = 1; labelIndex <= 6; ++labelIndex)
			{
				// Each label is the text after the tag [mode-n] up to the end of its line; for
				// example [7-3] is id 7's third line.
				units[index].labels[labelIndex - 1] = Draw.between(text, "[" + units[index].mode + "-" + labelIndex + "]", "\n", 1);
			}
		}

		setUiState((byte) 1);
		storyStarted = true;
	}

	/**
	 * Reports whether the battle is over after a deal. defeated is set true when an opponent runs
	 * out: in modes 1 and 3 when some opponent's score is at most 0, in mode 2 when the defenders'
	 * combined score is at most 0, which also marks the city captured. A user score below 0 ends
	 * the battle with defeated false, overriding the rest.
	 */
	public final boolean checkBattleEnd()
	{
		boolean isEnded = false;
		switch (modeStep)
		{
			case 1:
				for (int index = 1; index < playerCount; ++index)
				{
					if (units[index].score <= 0)
					{
						defeated = true;
						isEnded = true;
					}
				}
				break;
			case 2:
			{
				int totalPhase = 0;
				if (items[groupIndex].layout == 0)
				{
					totalPhase = units[1].score;
				}
				else if (items[groupIndex].layout == 1)
				{
					totalPhase = units[1].score + units[2].score;
				}

				if (totalPhase <= 0)
				{
					items[groupIndex].captured = true;
					defeated = true;
					isEnded = true;
				}
				break;
			}
			case 3:
				for (int index = 1; index < playerCount; ++index)
				{
					if (units[index].score <= 0)
					{
						defeated = true;
						isEnded = true;
						break;
					}
				}
				break;
			default:
				break;
		}

		if (units[0].score < 0)
		{
			defeated = false;
			isEnded = true;
		}

		return isEnded;
	}

	/**
	 * Sizes everything that depends on the seat count. One deck: 54 cards, 3 bottom cards, 17 per
	 * hand, jokers from 53. Two decks: 108 cards, 8 bottom cards, 25 per hand, jokers from 105. 17
	 * x 3 + 3 = 54 and 25 x 4 + 8 = 108, so every card is used.
	 */
	private void setPlayerCount(byte count)
	{
		deck = null;
		bottomCards = null;
		units = null;
		roleCount = count;
		if (count == 1)
		{
			deck = new byte[54];
			bottomCards = new byte[3];
			playerCount = 3;
			cardsPerHand = 17;
			cardBase = 53;
			cardPerSuit = 4;
			fewCardsLimit = 3;
		}
		else if (roleCount == 2)
		{
			deck = new byte[108];
			bottomCards = new byte[8];
			playerCount = 4;
			cardsPerHand = 25;
			cardBase = 105;
			cardPerSuit = 8;
			fewCardsLimit = 8;
		}

		units = new ModeTables[playerCount];
		for (int index = 0; index < playerCount; ++index)
		{
			units[index] = new ModeTables();
		}

		slots = new byte[playerCount - 1];
		for (int index = 0; index < slots.length; ++index)
		{
			slots[index] = -1;
		}

		// One slot for each kind from 3 to 17.
		playedKindCounts = new byte[15];
	}

	/**
	 * Enters a phase of the deal. Each branch sets up what its phase needs, and uiState is
	 * assigned at the end, so code inside a branch still sees the old state.
	 */
	public final void setUiState(byte state)
	{
		hideInfo();
		canvas.setInputLocked(false);
		switch (state)
		{
			case 1:
			{
				canvas.loadCards();
				// Cards the canvas deals out on screen: the deck minus the bottom cards, 51 or
				// 100.
				canvas.cardsToDeal = deck.length - bottomCards.length;
				canvas.dealSeat = 0;
				cardWaiting = false;
				cursorShown = false;
				computerMovePending = false;
				for (int index = 0; index < bottomCards.length; ++index)
				{
					bottomCards[index] = 0;
				}

				for (int index = 0; index < playedKindCounts.length; ++index)
				{
					playedKindCounts[index] = 0;
				}

				topUnplayedKind = 17;
				lastCards = null;
				lastRank = 0;
				lastPlayer = -1;
				passSeat = -1;
				selectedSeat = -1;
				highestBid = 0;
				multiplier = 1;
				cardCursor = 0;
				sortMode = 1;
				hintIndex = 0;
				// The first deal picks a random first seat. Later deals start from the seat after
				// the one that was current, and the lord is cleared.
				if (landlordSeat == -1)
				{
					currentSeat = (byte) Draw.randomInt(playerCount);
				}
				else
				{
					currentSeat = nextSeat(currentSeat);
					landlordSeat = -1;
				}

				stateDirty = false;
				menuOpen = false;
				blockedFlag = false;
				heroSkipped = false;
				rageMode = false;
				bottomRevealed = false;
				actionPending = false;
				pendingUnit = -1;
				targetUnit = -1;
				lastMenuStage = 0;
				targetOptionCount = 0;
				menuStage = 0;
				menuOption = 0;
				rageCounter = 0;
				for (int index = 0; index < playerCount; ++index)
				{
					units[index].blocked = false;
					units[index].skippedTurns = 0;
				}

				dealCards();
				break;
			}
			case 2:
			case 4:
			case 6:
				// Recounts and re-scores every hand, then flags a skill check for the seat to act.
				for (byte index = 0; index < playerCount; ++index)
				{
					countTypes(index);
					evaluateUnit(index);
				}

				waitingInput = true;
				actionCount = 0;
				if (state == 4)
				{
					// the highest bidder takes the bottom cards and becomes the lord
					byte seat = pendingSeat;
					pendingSeat = -1;
					waitTicks = 0;
					landlordSeat = seat;
					currentSeat = seat;
					// The lord's hand grows by the bottom cards, for example 17 + 3 = 20 with one
					// deck.
					byte[] merged = new byte[units[seat].buffer.length + bottomCards.length];
					System.arraycopy(units[seat].buffer, 0, merged, 0, units[seat].buffer.length);
					for (int i5 = units[seat].buffer.length; i5 < merged.length; ++i5)
					{
						merged[i5] = bottomCards[i5 - units[seat].buffer.length];
					}

					units[seat].setBuffer(merged);
					countTypes(seat);
					// Every seat now learns its side. The lord's opponents are all other seats and
					// it has no allies. Every other seat's opponent is the lord, and its allies
					// are all non-lord seats, itself included.
					for (byte index2 = 0; index2 < playerCount; ++index2)
					{
						evaluateUnit(index2);
						units[index2].opponents = null;
						units[index2].allies = null;
						byte[] opponents;
						if (index2 == landlordSeat)
						{
							int count = 0;
							opponents = new byte[playerCount - 1];
							for (byte other = 0; other < playerCount; ++other)
							{
								if (other != landlordSeat)
								{
									opponents[count] = other;
									++count;
								}
							}
						}
						else
						{
							opponents = new byte[1];
							opponents[0] = landlordSeat;
						}

						units[index2].opponents = opponents;
						byte[] allies;
						if (index2 != landlordSeat)
						{
							int count = 0;
							allies = new byte[playerCount - 1];
							for (byte other = 0; other < playerCount; ++other)
							{
								if (other != landlordSeat)
								{
									allies[count] = other;
									++count;
								}
							}
						}
						else
						{
							allies = null;
						}

						units[index2].allies = allies;
					}

					// A user lord needs selection flags for the larger hand; a computer lord
					// starts its turn timer.
					if (seat == 0)
					{
						selectedCards = null;
						selectedCards = new boolean[units[0].buffer.length];
						cardCursor = 0;
						break;
					}

					startCursor();
				}
				break;
			// Bidding: held skills resolve first, which may change who bids first, and a computer
			// bidder starts its timer.
			case 3:
				clearPendingAction();
				biddingDone = false;
				waitTicks = 4;
				if (currentSeat != 0)
				{
					startCursor();
				}
				break;
			case 5:
				if (currentSeat != 0)
				{
					waitingInput = true;
					// the landlord leads: a computer's bid that ended the bids spent its pending move
					computerMovePending = true;
				}
				canvas.unloadCards();
				break;
			// Scoring after a hand emptied: reactions, music, hit charge and points, then progress
			// records and the end-of-battle check.
			case 7:
			{
				clearPendingAction();
				showInfo();
				if (!heroSkipped)
				{
					// If the lord emptied its hand, the lord's side won. Music and the tip follow
					// whether the user was on the winning side. Computer seats on the winning side
					// play sequence 5, the others sequence 6.
					if (selectedSeat == landlordSeat)
					{
						if (selectedSeat == 0)
						{
							playMusic((byte) 2);
							showTip((byte) (Draw.randomInt(playerCount - 1) + 1), 6);
						}
						else
						{
							playMusic((byte) 3);
							showTip(selectedSeat, 5);
						}

						for (int i2 = 1; i2 < playerCount; ++i2)
						{
							if (selectedSeat == i2)
							{
								units[i2].playSequence((byte) 5);
							}
							else
							{
								units[i2].playSequence((byte) 6);
							}
						}
					}
					else
					{
						if (landlordSeat == 0)
						{
							playMusic((byte) 3);
							showTip(selectedSeat, 5);
						}
						else
						{
							playMusic((byte) 2);
							showTip(landlordSeat, 6);
						}

						for (int i2 = 1; i2 < playerCount; ++i2)
						{
							if (i2 != landlordSeat)
							{
								units[i2].playSequence((byte) 5);
							}
							else
							{
								units[i2].playSequence((byte) 6);
							}
						}
					}

					// Hits for the winner are 1 plus half the cards the losing side still holds.
					// Example: a peasant wins while the lord holds 7 cards, giving 1 + 3 = 4 hits.
					int cardsLeft = 0;
					if (selectedSeat == landlordSeat)
					{
						for (int i2 = 0; i2 < playerCount; ++i2)
						{
							if (i2 != landlordSeat)
							{
								cardsLeft += units[i2].bufferLength;
							}
						}
					}
					else
					{
						cardsLeft = 0 + units[landlordSeat].bufferLength;
					}

					addHit(selectedSeat, 1 + cardsLeft / 2);
					// The stake is bid times multiplier, and the lord wins or pays it once per
					// other seat. Example: bid 3, multiplier 4, three seats: each peasant moves 12
					// points and the lord 24.
					int stake = highestBid * multiplier;
					int total = stake * (playerCount - 1);
					if (selectedSeat == landlordSeat)
					{
						for (int i2 = 0; i2 < playerCount; ++i2)
						{
							if (i2 != landlordSeat)
							{
								units[i2].score -= stake;
								units[i2].roundScore -= stake;
							}
						}

						units[landlordSeat].score += total;
						units[landlordSeat].roundScore += total;
					}
					else
					{
						units[landlordSeat].score -= total;
						units[landlordSeat].roundScore -= total;
						for (int i2 = 0; i2 < playerCount; ++i2)
						{
							if (i2 != landlordSeat)
							{
								units[i2].score += stake;
								units[i2].roundScore += stake;
							}
						}
					}
				}
				else
				{
					// After a mode 6 skill resolved, only reactions play and no points move; the
					// flag is cleared for the next deal.
					for (byte index8 = 1; index8 < playerCount; ++index8)
					{
						if (index8 != selectedSeat && !isAlly(index8, selectedSeat))
						{
							units[index8].playSequence((byte) 5);
						}
						else
						{
							units[index8].playSequence((byte) 6);
						}
					}

					if (selectedSeat != 0)
					{
						showTip(selectedSeat, 6);
					}

					heroSkipped = false;
				}

				// Story mode stores the user's score in its group's entry. Free play records a win
				// or loss and the score for the hero's id; the user won as lord when the lord
				// emptied its hand, or as a peasant when someone else did.
				if (modeStep == 2)
				{
					scoreBoard[countryOf(units[0].mode)] = units[0].score;
					rewarded = true;
				}
				else if (modeStep == 3)
				{
					boolean playerWon;
					if (selectedSeat == landlordSeat)
					{
						if (selectedSeat != 0)
						{
							playerWon = false;
						}
						else
						{
							playerWon = true;
						}
					}
					else if (landlordSeat == 0)
					{
						playerWon = false;
					}
					else
					{
						playerWon = true;
					}

					if (playerWon)
					{
						freeWins[units[0].mode - 1]++;
					}
					else
					{
						freeLosses[units[0].mode - 1]++;
					}

					freeScores[units[0].mode - 1] = units[0].score;
				}

				if (checkBattleEnd())
				{
					// When a story battle ends, the story counts as done once every city outside
					// the player's group is captured. Then, if characters remain locked, one
					// random locked one is unlocked, with extraId as its id (0 when none are
					// left), the unlock data is saved, and the cities are reset for the next run.
					if (modeStep == 2)
					{
						storyStarted = false;
						storyDone = true;
						for (int i6 = 0; i6 < items.length; ++i6)
						{
							if (tierByFour(i6 + 1) != country && !items[i6].captured)
							{
								storyDone = false;
								break;
							}
						}

						if (storyDone)
						{
							allEnded = true;
							for (int i7 = 0; i7 < clearedStages.length; ++i7)
							{
								if (!clearedStages[i7])
								{
									allEnded = false;
									break;
								}
							}

							if (!allEnded)
							{
								// unlock one more random character
								int n;
								do
								{
									n = Draw.randomInt(17);
								}
								while (clearedStages[n]);

								clearedStages[n] = true;
								extraId = (byte) (n + 1);
								allEnded = true;
								for (int i5 = 0; i5 < clearedStages.length; ++i5)
								{
									if (!clearedStages[i5])
									{
										allEnded = false;
										break;
									}
								}

								saveData((byte) 0);
							}
							else
							{
								extraId = 0;
							}

							for (int i5 = 0; i5 < items.length; ++i5)
							{
								items[i5].setType((byte) (i5 + 1));
							}

							rewarded = false;
						}

						// Story progress is saved and the switch is left. When the battle goes on,
						// or a free-play battle ends, saveData(modeStep) runs; saveData has no
						// branch for mode 1, so a mode 1 battle stores nothing there.
						saveData((byte) 2);
						break;
					}

					if (modeStep != 3)
					{
						break;
					}
				}

				saveData(modeStep);
				break;
			}
			default:
				break;
		}

		uiState = state;
	}

	/**
	 * Numbers the deck from 1 to its length, then deals cardsPerHand rounds of one card per seat.
	 * Each card is drawn at random from the undealt part, and the last undealt card is swapped
	 * into its place so no card is dealt twice. The cards left at the front become the bottom
	 * cards.
	 */
	private void dealCards()
	{
		for (byte index2 = 1; index2 < deck.length + 1; ++index2)
		{
			deck[index2 - 1] = index2;
		}

		deckLeft = deck.length;
		byte[][] hands = new byte[playerCount][cardsPerHand];
		for (int index = 0; index < cardsPerHand; ++index)
		{
			for (int index4 = 0; index4 < playerCount; ++index4)
			{
				int index2 = Draw.randomInt(deckLeft);
				hands[index4][index] = deck[index2];
				deck[index2] = deck[deckLeft - 1];
				deckLeft--;
			}
		}

		for (byte index2 = 0; index2 < playerCount; ++index2)
		{
			units[index2].setBuffer(hands[index2]);
		}

		for (int index2 = 0; index2 < bottomCards.length; ++index2)
		{
			bottomCards[index2] = deck[index2];
			deckLeft--;
		}

		selectedCards = new boolean[units[0].buffer.length];
		sortCards((byte) 1, bottomCards, 0, bottomCards.length);
	}

	/**
	 * Records seat's bid. Any positive bid becomes highestBid and pendingSeat whatever its size,
	 * and waitTicks becomes 4 minus the bid. A bid of 3 ends the bidding, and so does the last
	 * seat's bid: with three seats the third bid comes while actionCount is 2.
	 */
	private void setRank(byte seat, int bid)
	{
		units[seat].bidValue = (byte) bid;
		if (bid > 0)
		{
			highestBid = (byte) bid;
			pendingSeat = seat;
			waitTicks = 4 - highestBid;
		}

		if (bid == 3)
		{
			biddingDone = true;
		}

		if (!biddingDone && actionCount == playerCount - 1)
		{
			biddingDone = true;
		}

		++actionCount;
	}

	/**
	 * Maps a card number to its kind, 3 to 17: number / cardPerSuit + 3, or + 2 when it divides
	 * evenly. One deck: 1-4 give 3, 5-8 give 4, 49-52 give 15, 53 gives 16, 54 gives 17. Two
	 * decks: 1-8 give 3, 97-104 give 15, 105-106 give 16, 107-108 give 17. A higher number never
	 * has a lower kind, so sorting by number sorts by kind.
	 */
	private static byte cardKind(int card)
	{
		byte b2;
		if (card < cardBase)
		{
			if (card % cardPerSuit == 0)
			{
				b2 = (byte) (card / cardPerSuit + 2);
			}
			else
			{
				b2 = (byte) (card / cardPerSuit + 3);
			}
		}
		else if (roleCount == 1)
		{
			if (card == cardBase)
			{
				b2 = 16;
			}
			else
			{
				b2 = 17;
			}
		}
		else if (card < cardBase + 2)
		{
			b2 = 16;
		}
		else
		{
			b2 = 17;
		}

		return b2;
	}

	/**
	 * Returns the nth card (counting from 0) of the given kind in buffer order, or 0 when there
	 * are fewer; card numbers start at 1.
	 */
	private byte findCard(byte unit, int face, int nth)
	{
		int index = 0;
		for (int index2 = 0; index2 < units[unit].bufferLength; ++index2)
		{
			if (cardKind(units[unit].buffer[index2]) == face)
			{
				if (index == nth)
				{
					return units[unit].buffer[index2];
				}

				++index;
			}
		}

		return 0;
	}

	/**
	 * step is 1, 2 or 3 for chains of singles, pairs or triples (types 6, 7, 8). On descending
	 * cards, the first and the last card of each block must each be one kind above those of the
	 * next block. Example pairs 8 8 7 7 6 6: 8 against 7 twice, then 7 against 6 twice, so true.
	 * The top kind must be at most 14, so twos and jokers never join a chain.
	 */
	private boolean isStraight(byte[] cards, byte type)
	{
		if (cardKind(cards[0]) <= 14 && cards.length >= 5)
		{
			int step = type - 5;
			for (int index = 0; index < cards.length - step; index += step)
			{
				if (cardKind(cards[index]) != cardKind(cards[index + step]) + 1
						|| cardKind(cards[index + (step - 1)]) != cardKind(cards[index + step + (step - 1)]) + 1)
				{
					return false;
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Finds the first triple in the sorted cards, a card equal in kind to the card two places on,
	 * then checks that the kinds at each following step of 3 descend by one. Example 9 9 9 8 8 8 5
	 * 4 with two triples: the triple is at 0, and 9 against 8 gives true.
	 */
	private boolean isTripleRun(byte[] cards, int triples)
	{
		int index = -1;
		for (int index2 = 0; index2 < cards.length - 2; ++index2)
		{
			if (cardKind(cards[index2]) == cardKind(cards[index2 + 2]))
			{
				index = index2;
				break;
			}
		}

		if (index != -1 && cardKind(cards[index]) <= 14)
		{
			for (int index2 = 0; index2 < triples - 1; ++index2)
			{
				if (cardKind(cards[index + index2 * 3]) != cardKind(cards[index + 3 + index2 * 3]) + 1)
				{
					return false;
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Classifies a play, returning 0 for no legal type. The codes are 1 single, 2 pair, 3 triple,
	 * 4 triple with one, 5 triple with a pair, 6 straight, 7 pair chain, 8 triple chain, 9 triples
	 * with single wings, 10 triples with pair wings, 11 four with two, 12 four with two pairs, 13
	 * all one kind, and 14 the joker set. It sorts cards in place.
	 */
	private byte rankOf(byte[] cards)
	{
		if (cards == null)
		{
			return 0;
		}

		sortCards((byte) 1, cards, 0, cards.length);
		int rank = 0;
		int groupCount = 1;
		int run = 1;
		int index = 0;
		for (int i5 = 0; i5 < cards.length - 1; ++i5)
		{
			if (cardKind(cards[i5]) != cardKind(cards[i5 + 1]))
			{
				++groupCount;
			}
		}

		// sizes of the runs of equal kinds, largest first
		int[] counts = new int[groupCount];
		for (int i5 = 0; i5 < cards.length - 1; ++i5)
		{
			if (cardKind(cards[i5]) == cardKind(cards[i5 + 1]))
			{
				++run;
			}
			else
			{
				counts[index] = run;
				run = 1;
				index++;
			}
		}

		counts[index] = run;
		// l is the same array as counts, so the sort also orders l; l.length is the number of
		// distinct kinds.
		int[] l = counts;
		Draw.sortDescending(counts);
		switch (cards.length)
		{
			case 1:
				rank = 1;
				break;
			case 2:
				if (l.length == 1)
				{
					rank = 2;
				}
				else if (cards[0] == cardBase + 1 && cards[1] == cardBase)
				{
					rank = 14;
				}
				break;
			case 3:
				if (l.length == 1)
				{
					rank = 3;
				}
				break;
			case 4:
				if (l.length == 1)
				{
					rank = 13;
				}
				else if (l.length == 2)
				{
					if (l[0] == 3)
					{
						rank = 4;
					}
					else if (cards[0] == cardBase + 3 && cards[1] == cardBase + 2 && cards[2] == cardBase + 1 && cards[3] == cardBase)
					{
						rank = 14;
					}
				}
				break;
			case 5:
				if (l.length == 1)
				{
					rank = 13;
				}
				else if (l.length == 2)
				{
					if (l[0] == 3)
					{
						rank = 5;
					}
				}
				else if (l.length == 5 && isStraight(cards, (byte) 6))
				{
					rank = 6;
				}
				break;
			case 6:
				if (l.length == 1)
				{
					rank = 13;
				}
				else if (l.length == 2)
				{
					if (isStraight(cards, (byte) 8))
					{
						rank = 8;
					}
					else if (l[0] == 4)
					{
						rank = 11;
					}
				}
				else if (l.length == 3)
				{
					if (isStraight(cards, (byte) 7))
					{
						rank = 7;
					}
					else if (l[0] == 4)
					{
						rank = 11;
					}
				}
				else if (l.length == 6 && isStraight(cards, (byte) 6))
				{
					rank = 6;
				}
				break;
			case 7:
				if (l.length == 1)
				{
					rank = 13;
				}
				else if (l.length == cards.length && isStraight(cards, (byte) 6))
				{
					rank = 6;
				}
				break;
			case 8:
				if (l.length == 1)
				{
					rank = 13;
				}
				else if (l.length == 3)
				{
					if (l[0] == 4 && l[1] == 2)
					{
						rank = 12;
					}
					else if (l[0] == 3 && isTripleRun(cards, 2))
					{
						rank = 9;
					}
				}
				else if (l.length == 4)
				{
					if (isStraight(cards, (byte) 7))
					{
						rank = 7;
					}
					else if (l[0] == 3 && l[1] == 3 && isTripleRun(cards, 2))
					{
						rank = 9;
					}
				}
				else if (l.length == 8 && isStraight(cards, (byte) 6))
				{
					rank = 6;
				}
				break;
			case 9:
				if (l.length == 3)
				{
					if (isStraight(cards, (byte) 8))
					{
						rank = 8;
					}
				}
				else if (l.length == 9 && isStraight(cards, (byte) 6))
				{
					rank = 6;
				}
				break;
			case 10:
				if (l.length == 4)
				{
					if (l[0] == 3 && l[1] == 3 && l[2] == 2 && isTripleRun(cards, 2))
					{
						rank = 10;
					}
				}
				else if (l.length == 5)
				{
					if (isStraight(cards, (byte) 7))
					{
						rank = 7;
					}
				}
				else if (l.length == 10 && isStraight(cards, (byte) 6))
				{
					rank = 6;
				}
				break;
			case 11:
				if (l.length == cards.length && isStraight(cards, (byte) 6))
				{
					rank = 6;
				}
				break;
			case 12:
				if (l.length == 4)
				{
					if (l[0] == 3 && l[1] == 3 && l[2] == 3)
					{
						if (isStraight(cards, (byte) 8))
						{
							rank = 8;
						}
						else if (isTripleRun(cards, 3))
						{
							rank = 9;
						}
					}
				}
				else if (l.length == 5)
				{
					if (l[0] == 3 && l[1] == 3 && l[2] == 3 && isTripleRun(cards, 3))
					{
						rank = 9;
					}
				}
				else if (l.length == 6)
				{
					if (isStraight(cards, (byte) 7))
					{
						rank = 7;
					}
					else if (l[0] == 3 && l[1] == 3 && l[2] == 3 && isTripleRun(cards, 3))
					{
						rank = 9;
					}
				}
				else if (l.length == 12 && isStraight(cards, (byte) 6))
				{
					rank = 6;
				}
				break;
			case 14:
				if (l.length == 7 && isStraight(cards, (byte) 7))
				{
					rank = 7;
				}
				break;
			case 15:
				if (l.length == 5)
				{
					if (l[0] == 3 && l[1] == 3 && l[2] == 3 && l[3] == 3 && isStraight(cards, (byte) 8))
					{
						rank = 8;
					}
				}
				else if (l.length == 6 && l[0] == 3 && l[1] == 3 && l[2] == 3 && l[3] == 2 && isTripleRun(cards, 3))
				{
					rank = 10;
				}
				break;
			case 16:
				if (l.length == 6)
				{
					if (l[0] == 3 && l[1] == 3 && l[2] == 3 && l[3] == 3 && isTripleRun(cards, 4))
					{
						rank = 9;
					}
				}
				else if (l.length == 8)
				{
					if (isStraight(cards, (byte) 7))
					{
						rank = 7;
					}
					else if (l[0] == 3 && l[1] == 3 && l[2] == 3 && l[3] == 3 && l[4] == 1 && isTripleRun(cards, 4))
					{
						rank = 9;
					}
				}
				break;
			case 18:
				if (l.length == 6)
				{
					if (l[0] == 3 && l[1] == 3 && l[2] == 3 && l[3] == 3 && l[4] == 3 && isStraight(cards, (byte) 8))
					{
						rank = 8;
					}
				}
				else if (l.length == 9 && isStraight(cards, (byte) 7))
				{
					rank = 7;
				}
				break;
			case 20:
				if (l.length == 7 || l.length == 9)
				{
					if (l[0] == 3 && l[1] == 3 && l[2] == 3 && l[3] == 3 && l[4] == 3 && isTripleRun(cards, 5))
					{
						rank = 9;
					}
				}
				else if (l.length == 8)
				{
					if (l[0] == 3 && l[1] == 3 && l[2] == 3 && l[3] == 3 && l[4] == 2)
					{
						if (isTripleRun(cards, 4))
						{
							rank = 10;
						}
					}
					else if (l[0] == 3 && l[1] == 3 && l[2] == 3 && l[3] == 3 && l[4] == 3 && isTripleRun(cards, 5))
					{
						rank = 9;
					}
				}
				else if (l.length == 10)
				{
					if (isStraight(cards, (byte) 7))
					{
						rank = 7;
					}
					else if (l[0] == 3 && l[1] == 3 && l[2] == 3 && l[3] == 3 && l[4] == 3 && isTripleRun(cards, 5))
					{
						rank = 9;
					}
				}
				break;
			default:
				break;
		}

		// Four-seat games allow no triple with one, no triples with single wings and no
		// four-with-two plays.
		if (roleCount == 2)
		{
			switch (rank)
			{
				case 4:
				case 9:
				case 11:
				case 12:
					rank = 0;
					break;
				default:
					break;
			}
		}

		return (byte) rank;
	}

	/**
	 * Sorts the first length cards by number, highest first, which also orders them by kind. Mode
	 * 2 then regroups them: for group sizes from the largest possible down to pairs, runs of one
	 * kind move to the front in that order, and unmatched cards follow. Example 9 8 8 8 5 5 3
	 * becomes 8 8 8 5 5 9 3.
	 */
	private void sortCards(byte mode, byte[] cards, int start, int length)
	{
		Draw.sortBytesDescending(cards, 0, length);
		if (mode == 2)
		{
			// move equal-kind groups to the front, biggest groups first
			byte[] tempArr = new byte[length];
			boolean[] used = new boolean[tempArr.length];
			int index = 0;
			int maxGroup;
			if (roleCount == 1)
			{
				maxGroup = 4;
			}
			else
			{
				maxGroup = 8;
			}

			for (int index2 = maxGroup - 1; index2 > 0; --index2)
			{
				for (int index3 = 0; index3 < length - index2; ++index3)
				{
					if (!used[index3] && cardKind(cards[index3]) == cardKind(cards[index3 + index2]))
					{
						for (int index4 = 0; index4 < index2 + 1; ++index4)
						{
							tempArr[index] = cards[index4 + index3];
							used[index4 + index3] = true;
							++index;
						}
					}
				}
			}

			for (int index5 = 0; index5 < length; ++index5)
			{
				if (!used[index5])
				{
					tempArr[index] = cards[index5];
					++index;
				}
			}

			for (int index5 = 0; index5 < length; ++index5)
			{
				cards[index5] = tempArr[index5];
			}
		}
	}

	/**
	 * Sorts a seat's hand within its current length.
	 */
	private void sortHand(int unit, byte mode)
	{
		sortCards(mode, units[unit].buffer, 0, units[unit].bufferLength);
	}

	/**
	 * Flips the user's hand between plain and grouped order while keeping the same cards selected.
	 * The selection is saved by card number before the sort and restored after it, since positions
	 * change.
	 */
	public final void toggleSort()
	{
		if (sortMode == 1)
		{
			sortMode = 2;
		}
		else
		{
			sortMode = 1;
		}

		int index2 = 0;
		for (int index = 0; index < units[0].bufferLength; ++index)
		{
			if (selectedCards[index])
			{
				++index2;
			}
		}

		byte[] arr1 = new byte[index2];
		int index4 = 0;
		for (int index3 = 0; index3 < units[0].bufferLength; ++index3)
		{
			if (selectedCards[index3])
			{
				arr1[index4] = units[0].buffer[index3];
				++index4;
			}
		}

		sortHand(0, sortMode);
		selectCards(arr1);
	}

	/**
	 * Locks input and starts the short pause that tickCardWait counts.
	 */
	private void startCardWait()
	{
		canvas.setInputLocked(true);
		cardWaiting = true;
		cardWaitTimer = 0;
	}

	/**
	 * After more than 10 ticks it ends the pause, removes any bomb or rocket effect and passes the
	 * turn on.
	 */
	public final void tickCardWait()
	{
		if (cardWaiting)
		{
			if (cardWaitTimer > 10)
			{
				if (effectId != 0)
				{
					clearEffect();
				}
				cardWaiting = false;
				passSeat = -1;
				refreshSeat();
			}
			++cardWaitTimer;
		}
	}

	/**
	 * Passes the turn to nextSeat. In the skill-check states 2, 4 and 6 only the seat changes.
	 * Otherwise a computer seat gets its timer with input locked, and the user gets input back
	 * with the hint count reset.
	 */
	public final void refreshSeat()
	{
		prevSeat = currentSeat;
		currentSeat = nextSeat(currentSeat);
		if (uiState != 2 && uiState != 4 && uiState != 6)
		{
			// everyone else passed: the round is won and the table is cleared
			if (currentSeat == lastPlayer)
			{
				setLastCards(null);
			}

			if (currentSeat != 0)
			{
				canvas.setInputLocked(true);
				startCursor();
				return;
			}

			canvas.setInputLocked(false);
			hintIndex = 0;
			// the user's skill in play; in the bids paint looks at it once a turn
			if (uiState == 5)
			{
				waitingInput = true;
			}
		}
	}

	/**
	 * Starts a computer seat's turn: tickCursor times it, playComputerMove makes the move and
	 * update checks for a skill.
	 */
	private void startCursor()
	{
		cursorShown = true;
		waitingInput = true;
		computerMovePending = true;
		cursorTimer = 0;
	}

	/**
	 * Ends a computer turn's display and passes the turn on; the turn passes only when a computer
	 * seat was acting.
	 */
	private void stopCursor()
	{
		if (effectId != 0)
		{
			clearEffect();
		}
		cursorShown = false;
		passSeat = -1;
		if (currentSeat != 0)
		{
			refreshSeat();
		}
	}

	/**
	 * After more than 10 ticks it ends the computer's turn. In bidding, once biddingDone is set,
	 * no bids leads to a redeal in state 1, and any bid leads to state 4.
	 */
	public final void tickCursor()
	{
		if (cursorShown)
		{
			if (cursorTimer > 10)
			{
				if (uiState == 3)
				{
					if (biddingDone)
					{
						if (highestBid == 0)
						{
							setUiState((byte) 1);
						}
						else
						{
							setUiState((byte) 4);
						}
					}
					else
					{
						stopCursor();
					}
				}
				else
				{
					stopCursor();
				}
			}
			++cursorTimer;
		}
	}

	/**
	 * Seat order is 0, 1, 2, 0 with three seats and 0, 1, 3, 2, 0 with four. Any other seat value
	 * gives 0.
	 */
	public static byte nextSeat(int seat)
	{
		byte b2 = 0;
		switch (seat)
		{
			case 0:
				b2 = 1;
				break;
			case 1:
				if (roleCount != 1)
				{
					b2 = 3;
					break;
				}
				// three players: seat 1 passes to seat 2
			case 3:
				b2 = 2;
				break;
			case 2:
				b2 = 0;
				break;
			default:
				break;
		}

		return b2;
	}

	/**
	 * True when targetSeat is among unit's allies. allies is null for the lord and before a lord
	 * exists, and that gives false.
	 */
	private boolean isAlly(byte unit, byte targetSeat)
	{
		if (units[unit].allies != null)
		{
			for (int index = 0; index < units[unit].allies.length; ++index)
			{
				if (targetSeat == units[unit].allies[index])
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * True when some ally has fewer than size cards. A non-lord counts among its own allies, so
	 * its own hand counts too.
	 */
	private boolean allyNearlyOut(byte unit, int size)
	{
		if (units[unit].allies != null)
		{
			for (int index = 0; index < units[unit].allies.length; ++index)
			{
				if (units[units[unit].allies[index]].bufferLength < size)
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * True when targetSeat is among unit's opponents; before a lord exists opponents is null and
	 * the result is false.
	 */
	private boolean isOpponent(byte unit, byte targetSeat)
	{
		if (units[unit].opponents != null)
		{
			for (int index = 0; index < units[unit].opponents.length; ++index)
			{
				if (targetSeat == units[unit].opponents[index])
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * True when some opponent has fewer than size cards.
	 */
	private boolean opponentNearlyOut(byte unit, int size)
	{
		if (units[unit].opponents != null)
		{
			for (int index = 0; index < units[unit].opponents.length; ++index)
			{
				if (units[units[unit].opponents[index]].bufferLength < size)
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Marks the user's cards that match target by number and clears all others; null only clears.
	 * Card numbers are unique within the deck, so each target card matches at most one position.
	 */
	public final void selectCards(byte[] target)
	{
		for (int index = 0; index < units[0].bufferLength; ++index)
		{
			selectedCards[index] = false;
		}

		if (target != null)
		{
			for (int index = 0; index < target.length; ++index)
			{
				for (int index2 = 0; index2 < units[0].bufferLength; ++index2)
				{
					if (target[index] == units[0].buffer[index2])
					{
						selectedCards[index2] = true;
						break;
					}
				}
			}
		}
	}

	/**
	 * Records a pass, remembering the type and kind that were passed on for the computer's later
	 * guesses. A blocked seat stays blocked through its first pass and is released on the second.
	 * A blocked seat's pass does not count toward rage, and rage ends on the pass after
	 * playerCount - 2 counted ones; with three seats, that is the second pass.
	 */
	private void skipTurn(byte unit)
	{
		passSeat = unit;
		units[unit].passRank = lastRank;
		units[unit].passValue = lastValue;
		if (units[unit].blocked)
		{
			if (units[unit].skippedTurns < 1)
			{
				units[unit].skippedTurns++;
				units[unit].skippedTurns++;
				return;
			}

			units[unit].blocked = false;
			return;
		}

		if (rageMode)
		{
			if (rageCounter < playerCount - 2)
			{
				++rageCounter;
				return;
			}

			rageMode = false;
			rageCounter = 0;
		}
	}

	/**
	 * Puts hand on the table for unit. It records it as the play to beat, removes it from the
	 * hand, and updates stakes, played counts, effects, hit charge and reactions. When the hand
	 * empties, state 6 starts before the rest of the bookkeeping.
	 */
	private void playHand(byte unit, byte[] hand, byte rank)
	{
		if (lastPlayer != -1 && !isAlly(unit, lastPlayer))
		{
			// the beaten player may react
			byte playerResult = lastPlayer;
			byte rankResult = lastRank;
			byte lastValueResult = lastValueOf(lastCards, lastRank);
			if (playerResult != 0)
			{
				boolean flag = false;
				switch (rankResult)
				{
					case 1:
					case 2:
						if (lastValueResult > 13)
						{
							flag = true;
						}
						break;
					case 3:
						if (lastValueResult > 9)
						{
							flag = true;
						}
						break;
					case 4:
					case 5:
						flag = true;
						break;
					case 6:
					case 7:
					case 8:
						flag = true;
						break;
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
						flag = true;
						break;
					default:
						break;
				}

				int roll;
				if (flag && (roll = Draw.randomInt(5)) < 4)
				{
					units[playerResult].playSequence((byte) 4);
					showTip(playerResult, 3 + roll % 2);
				}
			}
		}

		lastPlayer = unit;
		lastRank = rank;
		setLastCards(hand);
		units[unit].removeCards(hand);
		units[unit].passRank = 0;
		units[unit].passValue = 17;
		for (byte index = 0; index < hand.length; ++index)
		{
			// Keeps the per-kind counts in step with the removed cards without a full recount.
			if (units[unit].workspace[cardKind(hand[index]) - 3] > 0)
			{
				units[unit].workspace[cardKind(hand[index]) - 3]--;
			}
		}

		// Bombs and rockets raise the stakes. With one deck they double them. With two decks a 6-
		// or 7-card bomb doubles, an 8-card bomb or any rocket triples, and a 4- or 5-card bomb
		// leaves them as they are.
		if (lastRank == 13 || lastRank == 14)
		{
			units[unit].bombCount++;
			if (roleCount == 1)
			{
				multiplier <<= 1;
			}
			else if (lastCards.length > 5 && lastCards.length < 8)
			{
				multiplier <<= 1;
			}
			else if (lastCards.length == 8 || lastRank == 14)
			{
				multiplier *= 3;
			}
		}

		if (units[unit].bufferLength > 0)
		{
			if (unit == 0)
			{
				sortHand(unit, sortMode);
			}
			else
			{
				sortHand(unit, (byte) 1);
			}

			evaluateUnit(unit);
		}
		else
		{
			canvas.textScroll = 0;
			effectId = 0;
			selectedSeat = unit;
			setUiState((byte) 6);
		}

		// Counts the played cards per kind. The top unplayed kind stays 17 while the big joker is
		// out and 16 while the small one is; after that it is the highest kind not yet seen four
		// times, for example 14 once both jokers and all four twos have gone.
		for (int index3 = 0; index3 < hand.length; ++index3)
		{
			playedKindCounts[cardKind(hand[index3]) - 3]++;
		}

		// highest kind still unplayed, from the jokers down
		if (playedKindCounts[playedKindCounts.length - 1] == 1)
		{
			if (playedKindCounts[playedKindCounts.length - 2] == 1)
			{
				for (int index4 = playedKindCounts.length - 3; index4 >= 0; --index4)
				{
					if (playedKindCounts[index4] != 4)
					{
						topUnplayedKind = (byte) (index4 + 3);
						break;
					}
				}
			}
			else
			{
				topUnplayedKind = 16;
			}
		}
		else
		{
			topUnplayedKind = 17;
		}

		if (lastRank == 14 || lastRank == 13)
		{
			// Rank 13 loads effect 1 and rank 14 effect 2; effectId stays set until clearEffect
			// runs.
			byte kind = (byte) (lastRank - 12);
			canvas.effectOffset = 0;
			canvas.loadEffect(kind);
			effectId = kind;
			if (unit == landlordSeat)
			{
				for (int l = 1; l < playerCount; ++l)
				{
					if (unit != l)
					{
						units[l].playSequence((byte) 4);
					}
				}
			}
			else
			{
				if (landlordSeat != 0)
				{
					units[landlordSeat].playSequence((byte) 4);
				}

				for (int l = 1; l < playerCount; ++l)
				{
					if (unit != l && l != landlordSeat)
					{
						units[l].playSequence((byte) 3);
					}
				}
			}

			playMusic((byte) 5);
		}

		// Hit charge by play type: 1 for triple types and straights only when the deciding kind is
		// above 9, 1 for pair chains, 2 for the larger combinations, and 3 for bombs and rockets.
		byte value = lastValueOf(hand, lastRank);
		switch (lastRank)
		{
			case 4:
			case 5:
			case 6:
				if (value > 9)
				{
					addHit(unit, 1);
				}
				break;
			case 7:
				addHit(unit, 1);
				break;
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				addHit(unit, 2);
				break;
			case 13:
			case 14:
				addHit(unit, 3);
				break;
			default:
				break;
		}

		byte value2 = lastValueOf(hand, lastRank);
		if (unit != 0)
		{
			boolean passed = false;
			switch (lastRank)
			{
				case 1:
				case 2:
					if (value2 > 13)
					{
						passed = true;
					}
					break;
				case 3:
					if (value2 > 9)
					{
						passed = true;
					}
					break;
				case 4:
				case 5:
					passed = true;
					break;
				case 6:
				case 7:
				case 8:
					passed = true;
					break;
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
					passed = true;
					break;
				default:
					break;
			}

			if (passed)
			{
				int chance;
				if ((chance = Draw.randomInt(5)) < 4)
				{
					units[unit].playSequence((byte) 3);
					showTip(unit, 1 + chance % 2);
				}

				if (unit == landlordSeat)
				{
					for (int clamped = 1; clamped < playerCount; ++clamped)
					{
						if (unit != clamped)
						{
							units[clamped].playSequence((byte) 4);
						}
					}
					return;
				}

				units[landlordSeat].playSequence((byte) 4);
			}
		}
	}

	/**
	 * Stores a copy of the table play or, given null, clears the table so the next seat leads
	 * freely. lastValue comes from the copy before it is regrouped for display, so callers set
	 * lastRank first.
	 */
	private void setLastCards(byte[] cards)
	{
		lastCards = null;
		if (cards != null)
		{
			lastCards = new byte[cards.length];
			System.arraycopy(cards, 0, lastCards, 0, cards.length);
			lastValue = lastValueOf(lastCards, lastRank);
			sortCards((byte) 2, lastCards, 0, lastCards.length);
			return;
		}

		lastPlayer = -1;
		lastRank = 0;
		lastValue = 0;
	}

	/**
	 * Returns the kind that decides comparisons: the top card for simple types, the triple's kind
	 * for triple and wing types, the four's kind for four-with types. It sorts cards in place.
	 * Example: 5 5 9 9 9 as rank 5 sorts to 9 9 9 5 5 and gives 9, while 13 4 4 4 as rank 4 finds
	 * the triple at index 1 and gives 4.
	 */
	private byte lastValueOf(byte[] cards, byte rank)
	{
		sortCards((byte) 1, cards, 0, cards.length);
		int index = 0;
		switch (rank)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 6:
			case 7:
			case 8:
			case 13:
				index = 0;
				break;
			case 4:
			case 5:
			case 9:
			case 10:
				for (int i = 0; i < cards.length - 2; ++i)
				{
					if (cardKind(cards[i]) == cardKind(cards[i + 2]))
					{
						index = i;
						break;
					}
				}
				break;
			case 11:
			case 12:
				for (int i = 0; i < cards.length - 3; ++i)
				{
					if (cardKind(cards[i]) == cardKind(cards[i + 3]))
					{
						index = i;
						break;
					}
				}
				break;
			default:
				break;
		}

		return cardKind(cards[index]);
	}

	/**
	 * Anything beats an empty table and nothing beats a rocket. A rocket beats any other play, and
	 * a bomb beats any non-bomb. A bomb against a bomb needs more cards, or as many with a higher
	 * kind. Other types need the same type, the same number of cards and a higher deciding kind.
	 */
	private boolean canBeat(byte[] playCards, byte rank)
	{
		if (lastRank == 14)
		{
			return false;
		}

		if (lastRank != 0 && (rank != 13 || lastRank == 13) && rank != 14)
		{
			if (rank == lastRank && lastRank == 13
					&& (playCards.length > lastCards.length || playCards.length == lastCards.length && lastValueOf(playCards, rank) > lastValue))
			{
				return true;
			}

			if (rank == lastRank && lastRank != 13 && playCards.length == lastCards.length && lastValueOf(playCards, rank) > lastValue)
			{
				return true;
			}

			return false;
		}

		return true;
	}

	/**
	 * Handles the user's confirm by phase. State 1 moves to 2, bidding bids the cursor value, and
	 * in play the selection is played if it is legal. With nothing selected the user passes, but
	 * only while someone else holds the table.
	 */
	public final void onConfirm()
	{
		switch (uiState)
		{
			case 1:
				setUiState((byte) 2);
				return;
			case 3:
				setRank((byte) 0, cardCursor);
				if (biddingDone)
				{
					if (highestBid == 0)
					{
						setUiState((byte) 1);
						return;
					}

					setUiState((byte) 4);
					return;
				}

				refreshSeat();
				return;
			case 5:
				if (currentSeat == 0)
				{
					boolean anySelected = false;
					for (int index = 0; index < units[0].bufferLength; ++index)
					{
						if (selectedCards[index])
						{
							anySelected = true;
						}
					}

					if (anySelected)
					{
						// A blocked user, or a non-17 user during rage, cannot play, and the key
						// does nothing.
						if (!units[0].blocked && (!rageMode || units[0].mode == 17))
						{
							int count = 0;
							for (int index = 0; index < units[0].bufferLength; ++index)
							{
								if (selectedCards[index])
								{
									++count;
								}
							}

							byte[] buffer = new byte[count];
							int tempCount = 0;
							for (int index3 = 0; index3 < units[0].bufferLength; ++index3)
							{
								if (selectedCards[index3])
								{
									buffer[tempCount] = units[0].buffer[index3];
									++tempCount;
								}
							}

							byte rank;
							// An illegal or too weak selection stays selected and the turn stays
							// with the user.
							if ((rank = rankOf(buffer)) != 0 && canBeat(buffer, rank))
							{
								playMusic((byte) 4);
								playHand((byte) 0, buffer, rank);
								hintIndex = 0;
								cardCursor = 0;
								selectCards(null);
								startCardWait();
							}
							return;
						}
					}
					else if (lastPlayer != 0 && lastPlayer != -1)
					{
						skipTurn((byte) 0);
						startCardWait();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Hint key: chooseCards for seat 0 only selects cards, and the cursor then jumps to the first
	 * selected card. hintIndex rises so the next press offers the next candidate.
	 */
	public final void onSelect()
	{
		if (uiState == 5)
		{
			chooseCards((byte) 0);
			++hintIndex;
			for (int index = 0; index < units[0].bufferLength; ++index)
			{
				if (selectedCards[index])
				{
					cardCursor = index;
					return;
				}
			}
		}
	}

	/**
	 * Runs the pending computer action once. In bidding, handScore 5 to 6 bids 1, 7 to 8 bids 2
	 * and 9 or more bids 3. A bid equal to the standing bid is raised by one, a 3 aside, and a
	 * lower bid becomes a pass. For example, score 6 against a standing 1 bids 2.
	 */
	public final void playComputerMove()
	{
		if (computerMovePending)
		{
			switch (uiState)
			{
				case 3:
				{
					// computer bid from its hand score
					byte seat = currentSeat;
					byte score = units[seat].handScore;
					int bid = 0;
					if (score > 4 && score < 7)
					{
						bid = 1;
					}
					else if (score > 6 && score < 9)
					{
						bid = 2;
					}
					else if (score > 8)
					{
						bid = 3;
					}

					// A held mode 11 skill lets it see the bottom cards, and any card above kind
					// 14 there makes it bid 3.
					if (actionPending && units[seat].mode == 11)
					{
						for (int l = 0; l < bottomCards.length; ++l)
						{
							if (cardKind(bottomCards[l]) > 14)
							{
								bid = 3;
								break;
							}
						}
					}

					if (bid != 0)
					{
						if (bid == highestBid && bid < 3)
						{
							bid = highestBid + 1;
						}
						else if (bid < highestBid)
						{
							bid = 0;
						}
					}

					setRank(seat, bid);
					units[seat].playSequence((byte) 3);
					break;
				}
				case 5:
					chooseCards(currentSeat);
					break;
				default:
					break;
			}

			computerMovePending = false;
		}
	}

	/**
	 * Computer judgement of whether unit should play now. canPlayFlag, set along the way, tells
	 * the pickers to stop saving high cards. It is true on a free lead or one play from empty. It
	 * holds back against a strong ally play, or when the ally after the lord has already passed
	 * lower; it presses when an opponent is nearly out or the hand is short.
	 */
	private boolean canPlay(byte unit)
	{
		boolean result = false;
		if (lastPlayer == -1)
		{
			if (units[unit].moveCount < 3)
			{
				units[unit].canPlayFlag = true;
			}
			result = true;
		}
		else
		{
			if (units[unit].moveCount == 1)
			{
				units[unit].canPlayFlag = true;
				return true;
			}

			// Lets an ally's play stand while no opponent is nearly out if it is a big type, a
			// triple type above 9, or the ally is nearly out.
			if (isAlly(unit, lastPlayer) && !opponentNearlyOut(unit, fewCardsLimit)
					&& (lastRank > 5 || (lastRank == 5 || lastRank == 4) && lastValue > 9 || units[lastPlayer].bufferLength < fewCardsLimit))
			{
				return false;
			}

			if (lastPlayer == landlordSeat && isAlly(unit, nextSeat(unit)) && allyNearlyOut(unit, fewCardsLimit)
					&& units[lastPlayer].bufferLength >= fewCardsLimit && lastValue < 13 && units[nextSeat(unit)].passRank == lastRank
					&& units[nextSeat(unit)].passValue < lastValue)
			{
				return false;
			}

			if (isOpponent(unit, lastPlayer) && opponentNearlyOut(unit, fewCardsLimit))
			{
				units[unit].canPlayFlag = true;
				return true;
			}

			if (units[unit].moveCount < 3 && (isOpponent(unit, lastPlayer) || !allyNearlyOut(unit, fewCardsLimit)))
			{
				units[unit].canPlayFlag = true;
				return true;
			}

			// Beats an ally's play when the opponent next in turn is nearly out, so that opponent
			// faces a higher card.
			if (isAlly(unit, lastPlayer) && isOpponent(unit, nextSeat(unit)) && units[nextSeat(unit)].bufferLength < fewCardsLimit
					&& isAlly(unit, lastPlayer) && lastValue < 13 && (lastRank != 1 || lastRank == 1 && units[unit].topRank != 17))
			{
				units[unit].canPlayFlag = true;
				return true;
			}

			// Lets an ally's play stand after the lord has just passed on it, if the ally is
			// nearly out or the kind is above 9.
			if (isAlly(unit, lastPlayer) && prevSeat == landlordSeat && (units[lastPlayer].bufferLength < fewCardsLimit || lastValue > 9))
			{
				return false;
			}

			if (isOpponent(unit, lastPlayer))
			{
				result = true;
			}
			else if (units[unit].moveCount < 3)
			{
				units[unit].canPlayFlag = true;
				result = true;
			}
			else if (lastValue < 13)
			{
				result = true;
			}
		}

		return result;
	}

	/**
	 * Rebuilds workspace as card counts per kind, at index kind minus 3 (0 for kind 3, 14 for kind
	 * 17).
	 */
	private void countTypes(byte unit)
	{
		for (int index = 0; index < units[unit].workspace.length; ++index)
		{
			units[unit].workspace[index] = 0;
		}
		for (int index = 0; index < units[unit].bufferLength; ++index)
		{
			units[unit].workspace[cardKind(units[unit].buffer[index]) - 3]++;
		}
	}

	/**
	 * Analyses unit's hand for the computer: bid strength, rocket, chains, loose groups by size,
	 * estimated plays to empty the hand, and its top and lowest loose kinds. It reads workspace,
	 * which must already match the hand.
	 */
	private void evaluateUnit(byte unit)
	{
		sortHand(unit, (byte) 1);
		// One deck: each four of a kind adds 4 and each triple 2, the big joker 4, the small joker
		// 3, and each two 2 when there are fewer than four. Straights add 2 and pair chains 3,
		// using counters from the previous analysis. Example: both jokers, two twos and a bomb of
		// sevens give 15 before chains.
		if (roleCount == 1)
		{
			units[unit].hasRocket = false;
			int total = 0;
			for (int index = 0; index < units[unit].workspace.length; ++index)
			{
				if (units[unit].workspace[index] == 4)
				{
					total += 4;
				}
				else if (units[unit].workspace[index] == 3)
				{
					total += 2;
				}
			}

			if (units[unit].workspace[14] > 0)
			{
				total += 4;
			}
			if (units[unit].workspace[13] > 0)
			{
				total += 3;
			}
			if (units[unit].workspace[12] > 0 && units[unit].workspace[12] < 4)
			{
				total += units[unit].workspace[12] << 1;
			}

			units[unit].handScore = (byte) (total + 2 * units[unit].counters[0] + 3 * units[unit].counters[1]);
			if (units[unit].workspace[14] == 1 && units[unit].workspace[13] == 1)
			{
				units[unit].hasRocket = true;
			}
		}
		else
		{
			// Two decks: a kind held five or more times adds 4, held four times 3; each big joker
			// adds 3 and each small joker 2, and each two adds 1 when there are fewer than four.
			// The rocket needs all four jokers.
			units[unit].hasRocket = false;
			int total = 0;
			for (int index = 0; index < units[unit].workspace.length; ++index)
			{
				if (units[unit].workspace[index] > 4)
				{
					total += 4;
				}
				else if (units[unit].workspace[index] == 4)
				{
					total += 3;
				}
			}

			if (units[unit].workspace[14] > 0)
			{
				total += 3 * units[unit].workspace[14];
			}
			if (units[unit].workspace[13] > 0)
			{
				total += 2 * units[unit].workspace[13];
			}
			if (units[unit].workspace[12] > 0 && units[unit].workspace[12] < 4)
			{
				total += units[unit].workspace[12];
			}

			units[unit].handScore = (byte) (total + units[unit].counters[0] + 2 * units[unit].counters[1]);
			if (units[unit].workspace[14] == 2 && units[unit].workspace[13] == 2)
			{
				units[unit].hasRocket = true;
			}
		}

		// chains: row 2 consecutive triples, row 1 consecutive pairs, row 0 straights
		for (int i5 = 0; i5 < units[unit].chains.length; ++i5)
		{
			for (int i6 = 0; i6 < units[unit].chains[i5].length; ++i6)
			{
				units[unit].chains[i5][i6] = 0;
			}
		}

		// Triple chains: runs of at least two consecutive kinds from 3 to 14 that are held exactly
		// three times, such as 7 7 7 8 8 8.
		for (int i5 = 0; i5 < 12; ++i5)
		{
			if (units[unit].workspace[i5] == 3)
			{
				int i6 = i5;
				int i7 = i5;
				for (int i8 = i5 + 1; i8 < 12; ++i8)
				{
					if (units[unit].workspace[i8] != 3)
					{
						i7 = i8 - 1;
						break;
					}
					if (i8 == 11)
					{
						i7 = 11;
						break;
					}
				}

				if (i7 - i6 > 0)
				{
					for (int i8 = i6; i8 <= i7; ++i8)
					{
						units[unit].chains[2][i8] = units[unit].workspace[i8];
					}

					i5 = i7 + 1;
				}
			}
		}

		// Pair chains: runs of at least three consecutive kinds held two or three times and not
		// already in a triple chain. Some triples end the run. A triple at the start of a run of
		// four or more kinds is left out of it.
		for (int i5 = 0; i5 < 12; ++i5)
		{
			if ((units[unit].workspace[i5] == 2 || units[unit].workspace[i5] == 3) && units[unit].chains[2][i5] == 0)
			{
				int i6 = i5;
				int i7 = i5;
				int i8 = 0;
				int i9 = 0;
				for (int i10 = i5 + 1; i10 < 12; ++i10)
				{
					if (units[unit].workspace[i10] < 2 || units[unit].workspace[i10] == 4 || units[unit].chains[2][i10] > 0
							|| units[unit].workspace[i10] > 2 && (i10 - i6 > 2 || i10 + 3 > 10))
					{
						i7 = i10 - 1;
						break;
					}
					if (i10 == 11)
					{
						i7 = 11;
						break;
					}
				}

				if (i7 - i6 > 1)
				{
					if (i5 == i6 && units[unit].workspace[i6] > 2 && i7 - i6 - 2 > 0)
					{
						i8++;
					}
					if (i5 == i7 && units[unit].workspace[i7] > 2 && i7 - (i6 + i8) - 2 > 0)
					{
						i9++;
					}
					for (int i10 = i6 + i8; i10 <= i7 - i9; ++i10)
					{
						units[unit].chains[1][i10] = units[unit].workspace[i10];
					}

					i5 = i7 - i9 + 1;
				}
			}
		}

		// Straights: runs of at least five consecutive kinds not used by the other chains, where
		// single cards outnumber half the span, for example at least three of five. A non-single
		// at the start of a run of six or more kinds is left out.
		for (int i5 = 0; i5 < 12; ++i5)
		{
			if (units[unit].workspace[i5] > 0 && units[unit].chains[1][i5] == 0 && units[unit].chains[2][i5] == 0)
			{
				int i6 = i5;
				int i7 = i5;
				int i8 = 0;
				int i9 = 0;
				int i10 = 0;
				if (units[unit].workspace[i5] == 1)
				{
					i8++;
				}
				for (int i11 = i5 + 1; i11 < 12; ++i11)
				{
					if (units[unit].workspace[i11] == 1)
					{
						i8++;
					}
					if (units[unit].workspace[i11] == 0 || units[unit].chains[2][i11] > 0 || units[unit].chains[1][i11] > 0
							|| units[unit].workspace[i11] > 2 && i11 - i6 > 4)
					{
						i7 = i11 - 1;
						break;
					}
					if (i11 == 11)
					{
						i7 = 11;
						break;
					}
				}

				if (i7 - i6 > 3 && i8 > i7 - i6 >> 1)
				{
					if (units[unit].workspace[i6] > 1 && i7 - i6 - 4 > 0)
					{
						i9++;
					}
					if (units[unit].workspace[i7] > 1 && i7 - (i6 + i9) - 4 > 0)
					{
						i10++;
					}
					for (int i11 = i6 + i9; i11 <= i7 - i10; ++i11)
					{
						units[unit].chains[0][i11] = units[unit].workspace[i11];
					}

					i5 = i7 - i10 + 1;
				}
			}
		}

		// counters[row] counts places where a run in that row ends before index 11; a run that
		// reaches index 11 (kind 14) has no end inside the scan and is not counted.
		for (int i5 = 0; i5 < 3; ++i5)
		{
			units[unit].counters[i5] = 0;
			for (int i6 = 1; i6 < 12; ++i6)
			{
				if (units[unit].chains[i5][i6] == 0 && units[unit].chains[i5][i6 - 1] > 0)
				{
					units[unit].counters[i5]++;
				}
			}
		}

		// leftover cards of the chains that can be played as singles or pairs
		int singleExtras = 0;
		int pairExtras = 0;
		for (int i7 = 0; i7 < 12; ++i7)
		{
			// Inside a straight, a kind held twice or four times gives one spare single and a kind
			// held three times a spare pair; inside a pair chain a triple gives one spare single.
			if (units[unit].chains[0][i7] == 2 || units[unit].chains[0][i7] == 4 || units[unit].chains[1][i7] == 3)
			{
				singleExtras++;
			}
			if (units[unit].chains[0][i7] == 3)
			{
				pairExtras += 2;
			}
		}

		units[unit].extras[0] = null;
		units[unit].extras[1] = null;
		if (singleExtras != 0 || pairExtras != 0)
		{
			if (singleExtras > 0)
			{
				units[unit].extras[0] = new byte[singleExtras];
			}
			if (pairExtras > 0)
			{
				units[unit].extras[1] = new byte[pairExtras];
			}
			int i7 = 0;
			int i8 = 0;
			for (int i9 = 0; i9 < 12; ++i9)
			{
				if (units[unit].chains[0][i9] == 2 || units[unit].chains[0][i9] == 4 || units[unit].chains[1][i9] == 3)
				{
					units[unit].extras[0][i7] = findCard(unit, i9 + 3, 0);
					i7++;
				}
				if (units[unit].chains[0][i9] == 3)
				{
					units[unit].extras[1][i8] = findCard(unit, i9 + 3, 0);
					units[unit].extras[1][i8 + 1] = findCard(unit, i9 + 3, 1);
					i8 += 2;
				}
			}
		}

		// groups of equal kinds outside the chains: index is group size minus one
		int q = units[unit].bufferLength;
		byte[] backup = new byte[q];
		boolean[] sorted = new boolean[q];
		int index = 0;
		int i4 = 0;
		for (int i7 = 0; i7 < units[unit].groups.length; ++i7)
		{
			units[unit].groups[i7] = null;
		}

		// Group sizes 4, 3 and 2 (i7 = 3, 2, 1) are taken in turn from the sorted hand. Each run
		// of one kind that lies outside every chain, and is not of a kind held more than four
		// times, goes to groups[i7]. backup collects them in order, and i4 marks where each size
		// starts.
		for (int i7 = 3; i7 > 0; --i7)
		{
			for (int i8 = 0; i8 < q - i7; ++i8)
			{
				if (!sorted[i8])
				{
					boolean free = true;
					int i9;
					if ((i9 = cardKind(units[unit].buffer[i8]) - 3) < 12
							&& (units[unit].chains[0][i9] > 0 || units[unit].chains[1][i9] > 0 || units[unit].chains[2][i9] > 0))
					{
						free = false;
					}
					if (free && cardKind(units[unit].buffer[i8]) != cardKind(units[unit].buffer[i8 + i7]))
					{
						free = false;
					}
					if (free && units[unit].workspace[i9] > 4)
					{
						free = false;
					}
					if (free)
					{
						for (int q2 = 0; q2 < i7 + 1; ++q2)
						{
							backup[index] = units[unit].buffer[q2 + i8];
							sorted[q2 + i8] = true;
							++index;
						}
					}
				}
			}

			if (index - i4 != 0)
			{
				units[unit].groups[i7] = new byte[index - i4];
				System.arraycopy(backup, i4, units[unit].groups[i7], 0, index - i4);
			}

			i4 = index;
		}

		// Whatever is left outside chains and big groups becomes the singles group.
		for (int i8 = 0; i8 < q; ++i8)
		{
			if (!sorted[i8])
			{
				boolean free = true;
				int i9;
				if ((i9 = cardKind(units[unit].buffer[i8]) - 3) < 12
						&& (units[unit].chains[0][i9] > 0 || units[unit].chains[1][i9] > 0 || units[unit].chains[2][i9] > 0))
				{
					free = false;
				}
				if (free && units[unit].workspace[i9] > 4)
				{
					free = false;
				}
				if (free)
				{
					backup[index] = units[unit].buffer[i8];
					++index;
				}
			}
		}

		if (index - i4 != 0)
		{
			units[unit].groups[0] = new byte[index - i4];
			System.arraycopy(backup, i4, units[unit].groups[0], 0, index - i4);
		}

		// Spare cards from chains join the singles and pairs groups, which are then re-sorted.
		for (int i8 = 0; i8 < units[unit].extras.length; ++i8)
		{
			if (units[unit].extras[i8] != null)
			{
				if (units[unit].groups[i8] != null)
				{
					byte[] merged = new byte[units[unit].groups[i8].length + units[unit].extras[i8].length];
					System.arraycopy(units[unit].groups[i8], 0, merged, 0, units[unit].groups[i8].length);
					for (int i9 = units[unit].groups[i8].length; i9 < merged.length; ++i9)
					{
						merged[i9] = units[unit].extras[i8][i9 - units[unit].groups[i8].length];
					}

					units[unit].groups[i8] = null;
					units[unit].groups[i8] = new byte[merged.length];
					System.arraycopy(merged, 0, units[unit].groups[i8], 0, merged.length);
					sortCards((byte) 1, units[unit].groups[i8], 0, units[unit].groups[i8].length);
					continue;
				}

				units[unit].groups[i8] = null;
				units[unit].groups[i8] = new byte[units[unit].extras[i8].length];
				System.arraycopy(units[unit].extras[i8], 0, units[unit].groups[i8], 0, units[unit].extras[i8].length);
				sortCards((byte) 1, units[unit].groups[i8], 0, units[unit].groups[i8].length);
			}
		}

		// estimated number of plays needed to empty the hand
		int singles = 0;
		int pairs = 0;
		int triples = 0;
		int fours = 0;
		if (units[unit].groups[0] != null)
		{
			singles = units[unit].groups[0].length;
		}
		if (units[unit].groups[1] != null)
		{
			pairs = units[unit].groups[1].length / 2;
		}
		if (units[unit].groups[2] != null)
		{
			triples = units[unit].groups[2].length / 3;
		}
		if (units[unit].groups[3] != null)
		{
			fours = units[unit].groups[3].length / 4;
		}

		// Kinds held five to eight times count one play each. Loose singles, pairs, triples and
		// fours count one play per set, and straights and pair chains one per chain, with triple
		// chains subtracted. Triples can carry other sets, so the smaller of the two counts is
		// subtracted. Example, one deck: 3 singles, 1 pair, 2 triples: 6 - 2 = 4.
		if (roleCount != 1)
		{
			int fives = 0;
			int sixes = 0;
			int sevens = 0;
			int eights = 0;
			for (int i18 = 0; i18 < units[unit].workspace.length; ++i18)
			{
				if (units[unit].workspace[i18] > 4)
				{
					if (units[unit].workspace[i18] == 5)
					{
						fives++;
					}
					if (units[unit].workspace[i18] == 6)
					{
						sixes++;
					}
					if (units[unit].workspace[i18] == 7)
					{
						sevens++;
					}
					if (units[unit].workspace[i18] == 8)
					{
						eights++;
					}
				}
			}

			units[unit].moveCount = eights + sevens + sixes + fives + fours + triples + pairs + singles + units[unit].counters[0] + units[unit].counters[1]
					- units[unit].counters[2];
			if (!units[unit].hasRocket && pairs > 0)
			{
				if (pairs >= triples)
				{
					units[unit].moveCount -= triples;
				}
				else
				{
					units[unit].moveCount -= pairs;
				}
			}
		}
		else
		{
			units[unit].moveCount = fours + triples + pairs + singles + units[unit].counters[0] + units[unit].counters[1] - units[unit].counters[2];
			if (!units[unit].hasRocket && singles + pairs > 0)
			{
				if (singles + pairs >= triples)
				{
					units[unit].moveCount -= triples;
				}
				else
				{
					units[unit].moveCount -= singles + pairs;
				}
			}
		}

		// The jokers were counted as loose cards, and the rocket plays them in one go.
		if (units[unit].hasRocket)
		{
			units[unit].moveCount--;
		}

		// topRank is the higher of the top loose single and top loose pair, with topGroup 1 for
		// single and 2 for pair; lowRank and lowGroup use their bottoms. A missing group reads as
		// kind 0.
		units[unit].topRank = 0;
		units[unit].lowRank = 0;
		units[unit].lowGroup = 0;
		units[unit].topGroup = 0;
		units[unit].singleCount = 0;
		units[unit].pairCount = 0;

		byte topSingle = 0;
		byte lowSingle = 0;
		byte topPair = 0;
		byte lowPair = 0;
		if (units[unit].groups[0] != null)
		{
			lowSingle = cardKind(units[unit].groups[0][units[unit].groups[0].length - 1]);
			topSingle = cardKind(units[unit].groups[0][0]);
		}
		if (units[unit].groups[1] != null)
		{
			lowPair = cardKind(units[unit].groups[1][units[unit].groups[1].length - 1]);
			topPair = cardKind(units[unit].groups[1][0]);
		}
		if (topSingle >= topPair)
		{
			units[unit].topRank = topSingle;
			units[unit].topGroup = 1;
		}
		else
		{
			units[unit].topRank = topPair;
			units[unit].topGroup = 2;
		}
		if (lowSingle <= lowPair)
		{
			units[unit].lowRank = lowSingle;
			units[unit].lowGroup = 1;
		}
		else
		{
			units[unit].lowRank = lowPair;
			units[unit].lowGroup = 2;
		}

		// singleCount and pairCount count kinds 3 to 13 held once or twice; only seat 0 gets them,
		// and other seats keep 0.
		if (unit == 0)
		{
			for (int l = 0; l <= 10; ++l)
			{
				if (units[unit].workspace[l] == 1)
				{
					units[unit].singleCount++;
				}
				else if (units[unit].workspace[l] == 2)
				{
					units[unit].pairCount++;
				}
			}
		}
	}

	/**
	 * Picks a play for unit. To answer the table it tries the matching type, then a bomb, the
	 * rocket or a split group when pressed; a free lead follows a chain of priorities. For seat 0
	 * the result only becomes the selection. A computer plays it when legal and allowed, and
	 * otherwise passes.
	 */
	private void chooseCards(byte unit)
	{
		units[unit].canPlayFlag = false;
		byte[] chosen = null;
		byte rank;
		if ((rank = lastRank) != 0)
		{
			// answer the cards on the table
			switch (lastRank)
			{
				case 1:
				case 2:
				case 3:
					chosen = pickSame(unit, lastRank);
					break;
				case 4:
				case 5:
					chosen = pickTrioWith(unit, lastRank);
					break;
				case 6:
				case 7:
				case 8:
					chosen = pickChain(unit, lastRank);
					break;
				case 9:
				case 10:
					chosen = pickPlane(unit, lastRank);
					break;
				case 11:
				case 12:
					chosen = pickFourWith(unit, lastRank);
					break;
				default:
					break;
			}

			if (chosen == null && !isAlly(unit, lastPlayer) && lastRank != 14)
			{
				// Bombs and the rocket are spent only when canPlay flagged urgency, the hand has
				// fewer than three plays left, or chains cover nearly all of it.
				if (units[unit].canPlayFlag || units[unit].moveCount < 3 || units[unit].counters[0] + units[unit].counters[1] >= units[unit].moveCount - 1)
				{
					if (chosen == null)
					{
						chosen = pickBomb(unit);
						rank = rankOf(chosen);
					}
					if (chosen == null)
					{
						chosen = pickRocket(unit);
						rank = rankOf(chosen);
					}
				}

				if (chosen == null && units[unit].canPlayFlag)
				{
					byte[] split = null;
					switch (lastRank)
					{
						case 1:
						case 2:
							// break up a bigger group to beat singles or pairs
							for (int i = 0; i < units[unit].workspace.length; ++i)
							{
								// Takes the lowest kind held more times than the table needs and
								// above its kind; for example three jacks against a pair of nines
								// give two jacks. This happens only when the hand is mostly loose
								// cards or mostly chains.
								if (units[unit].workspace[i] > lastRank && i + 3 > lastValue && (units[unit].singleCount + units[unit].pairCount >= units[unit].moveCount >> 1
										|| units[unit].counters[0] + units[unit].counters[1] >= units[unit].moveCount - 1))
								{
									split = new byte[lastRank];
									for (int i1 = 0; i1 < split.length; ++i1)
									{
										split[i1] = findCard(unit, i + 3, i1);
									}
									break;
								}
							}
							break;
						default:
							break;
					}

					chosen = split;
				}
			}
		}
		else
		{
			// free lead
			byte[] lead = null;
			hintIndex = 0;
			search:
			{
				// With two plays left the rocket goes first, and holding the top unplayed kind
				// flags urgency.
				if (units[unit].moveCount > 1)
				{
					if (units[unit].moveCount == 2)
					{
						if (units[unit].hasRocket)
						{
							lead = pickRocket(unit);
							break search;
						}

						if (units[unit].topRank == topUnplayedKind)
						{
							units[unit].canPlayFlag = true;
						}
					}

					// A non-lord whose side is nearly out feeds the next seat when it is an ally:
					// its lowest card against one remaining card that last passed higher, or a
					// triple with kicker against two remaining cards.
					if (unit != landlordSeat && allyNearlyOut(unit, fewCardsLimit))
					{
						byte next = nextSeat(unit);
						if (isAlly(unit, next) && units[unit].lowRank < 13)
						{
							if (units[next].bufferLength == 1)
							{
								if ((units[next].passRank != 1 || units[next].passValue > units[unit].lowRank)
										&& units[next].passValue > units[unit].buffer[units[unit].bufferLength - 1])
								{
									lead = new byte[1];
									lead[0] = units[unit].buffer[units[unit].bufferLength - 1];
									break search;
								}
							}
							else if (units[next].bufferLength == 2 && (units[next].passRank != 2 || units[next].passValue > units[unit].lowRank)
									&& (lead = pickTrioWith(unit, (byte) 0)) != null)
							{
								break search;
							}
						}
					}

					// A lord facing a nearly-out opponent leads a pair against one card and a
					// single against two; when it has none, urgency is flagged. Only the first
					// such opponent is looked at.
					if (unit == landlordSeat)
					{
						for (int i = 0; i < playerCount; ++i)
						{
							if (i != unit && units[i].bufferLength < fewCardsLimit)
							{
								if (units[i].bufferLength == 1)
								{
									if ((lead = pickSame(unit, (byte) 2)) == null)
									{
										units[unit].canPlayFlag = true;
										break;
									}
									break search;
								}

								if (units[i].bufferLength == 2)
								{
									if ((lead = pickSame(unit, (byte) 1)) == null)
									{
										units[unit].canPlayFlag = true;
										break;
									}
									break search;
								}

								break;
							}
						}
					}
					else if (units[landlordSeat].bufferLength < fewCardsLimit)
					{
						if (units[landlordSeat].bufferLength == 1)
						{
							if ((lead = pickSame(unit, (byte) 2)) != null)
							{
								break search;
							}
							units[unit].canPlayFlag = true;
						}
						else if (units[landlordSeat].bufferLength == 2)
						{
							if ((lead = pickSame(unit, (byte) 1)) != null)
							{
								break search;
							}
							units[unit].canPlayFlag = true;
						}
					}

					// When chains make up nearly all remaining plays, it leads a pair chain, or
					// else a straight.
					if (units[unit].counters[0] + units[unit].counters[1] > 0 && units[unit].counters[0] + units[unit].counters[1] >= units[unit].moveCount - 1)
					{
						if ((lead = pickChain(unit, (byte) 7)) == null)
						{
							lead = pickChain(unit, (byte) 6);
						}
						if (lead != null)
						{
							break search;
						}
					}

					// With many plays left and a low loose card, it leads its lowest loose single
					// or pair. It does so when its lowest triple is kind 13 or higher, or, with no
					// triple, when its top loose card is above 13 and in the same group.
					if (!units[unit].canPlayFlag && units[unit].moveCount > 3 && units[unit].lowRank <= 9)
					{
						switch (units[unit].lowGroup)
						{
							case 1:
							case 2:
							{
								byte[] trial;
								if ((trial = pickSame(unit, (byte) 3)) != null)
								{
									if (lastValueOf(trial, (byte) 3) >= 13)
									{
										lead = pickSame(unit, units[unit].lowGroup);
									}
								}
								else if (units[unit].topGroup == units[unit].lowGroup && units[unit].topRank > 13)
								{
									lead = pickSame(unit, units[unit].lowGroup);
								}

								if (lead == null)
								{
									break;
								}
								break search;
							}
							default:
								break;
						}
					}
				}

				// Fallback order: straight, wings, triple with kicker (with two decks, pair wings
				// and triple with pair), pair chain, triple chain, pair, triple, single, four with
				// two (one deck only), rocket, bomb.
				if (lead == null)
				{
					lead = pickChain(unit, (byte) 6);
				}

				if (roleCount == 1)
				{
					if (lead == null)
					{
						lead = pickPlane(unit, (byte) 0);
					}
					if (lead == null)
					{
						lead = pickTrioWith(unit, (byte) 0);
					}
				}
				else
				{
					if (lead == null)
					{
						lead = pickPlane(unit, (byte) 10);
					}
					if (lead == null)
					{
						lead = pickTrioWith(unit, (byte) 5);
					}
				}

				if (lead == null)
				{
					lead = pickChain(unit, (byte) 7);
				}
				if (lead == null)
				{
					lead = pickChain(unit, (byte) 8);
				}
				if (lead == null)
				{
					lead = pickSame(unit, (byte) 2);
				}
				if (lead == null)
				{
					lead = pickSame(unit, (byte) 3);
				}
				if (lead == null)
				{
					lead = pickSame(unit, (byte) 1);
				}
				if (roleCount == 1 && lead == null)
				{
					lead = pickFourWith(unit, (byte) 0);
				}
				if (lead == null)
				{
					lead = pickRocket(unit);
				}
				if (lead == null)
				{
					lead = pickBomb(unit);
				}
			}

			chosen = lead;
			rank = rankOf(chosen);
		}

		if (chosen != null)
		{
			// for the human player the choice is only a hint
			if (unit == 0)
			{
				selectCards(chosen);
				return;
			}

			// Blocked seats, and non-17 seats during rage, pass, as does a pick that canBeat
			// rejects.
			if (!units[unit].blocked && (!rageMode || units[unit].mode == 17))
			{
				if (canBeat(chosen, rank))
				{
					playHand(unit, chosen, rank);
					return;
				}

				skipTurn(unit);
				return;
			}

			skipTurn(unit);
			return;
		}

		if (unit != 0)
		{
			skipTurn(unit);
		}
	}

	/**
	 * Takes size cards of one kind from groups[size - 1], which is kept highest first. With
	 * fromTop it takes the top set if that set is above minValue, and nothing otherwise. Otherwise
	 * it scans from the bottom for the lowest set above minValue. Example: singles 14 9 5 3 with
	 * minValue 6 give 9.
	 */
	private byte[] findGroup(byte unit, int size, int need, int minValue, boolean fromTop)
	{
		byte[] found = null;
		int last = need - 1;
		if (units[unit].groups[size - 1] != null)
		{
			if (!fromTop)
			{
				int skip = 0;
				int end = units[unit].groups[size - 1].length - 1;
				for (int i7 = end; i7 >= last; i7 -= size)
				{
					if (cardKind(units[unit].groups[size - 1][i7]) > minValue)
					{
						end = i7;
						break;
					}
				}

				// the player cycles through the candidates on every hint
				if (unit == 0)
				{
					// Each hint press moves one set higher, and past the highest fitting set it
					// wraps back to the lowest.
					if (hintIndex * size + last > end)
					{
						hintIndex = 0;
					}
					skip = hintIndex;
				}

				for (int i8 = end - skip * size; i8 >= last; i8 -= size)
				{
					if (cardKind(units[unit].groups[size - 1][i8]) > minValue)
					{
						found = new byte[size];
						for (int i9 = 0; i9 < found.length; ++i9)
						{
							found[i9] = units[unit].groups[size - 1][i8 - i9];
						}
						return found;
					}
				}
				return found;
			}

			if (cardKind(units[unit].groups[size - 1][0]) > minValue)
			{
				found = new byte[size];
				for (int i4 = 0; i4 < found.length; ++i4)
				{
					found[i4] = units[unit].groups[size - 1][i4];
				}
				return found;
			}
		}

		return found;
	}

	/**
	 * With length 0 it returns the first run from kind 3 up in chains[width - 1] that is longer
	 * than its minimum: at least five singles, three pairs or two triples. Otherwise it finds the
	 * lowest chain of that many cards whose top is above minValue. Example: against 7-6-5-4-3 it
	 * looks from kind 8 and needs kinds 4 to 8.
	 */
	private byte[] findChain(byte unit, int width, int length, int minValue)
	{
		byte[] found = null;
		if (length == 0)
		{
			int start = 0;
			int run = 0;
			int minRun = 0;
			if (width == 1)
			{
				minRun = 4;
			}
			else if (width == 2)
			{
				minRun = 2;
			}
			else if (width == 3)
			{
				minRun = 1;
			}

			for (int i6 = 0; i6 < 12; ++i6)
			{
				if (units[unit].chains[width - 1][i6] > 0)
				{
					if (run == 0)
					{
						start = i6;
					}
					run++;
				}
				else
				{
					if (run > minRun)
					{
						break;
					}
					start = 0;
					run = 0;
				}
			}

			if (run > 1)
			{
				found = new byte[run * width];
				for (int i6 = start; i6 < start + run; ++i6)
				{
					for (int i7 = 0; i7 < width; ++i7)
					{
						found[(i6 - start) * width + i7] = findCard(unit, i6 + 3, i7);
					}
				}
				return found;
			}
			return found;
		}

		int top = 0;
		boolean matched = false;
		// A chain topped by kind 14 cannot be beaten, since chains stop at 14.
		if (minValue < 14)
		{
			for (int i6 = minValue - 3 + 1; i6 < 12; ++i6)
			{
				int count = 0;
				if (units[unit].chains[width - 1][i6] > 0)
				{
					top = i6;
					count++;
					for (int i8 = length / width - 1; i8 > 0; --i8)
					{
						if (units[unit].chains[width - 1][i6 - i8] > 0)
						{
							count++;
						}
					}

					if (count * width == length)
					{
						matched = true;
						break;
					}
				}
			}

			if (matched)
			{
				found = new byte[length];
				for (int i6 = 0; i6 < length / width; ++i6)
				{
					for (int i7 = 0; i7 < width; ++i7)
					{
						found[i6 * width + i7] = findCard(unit, top + 3 - i6, i7);
					}
				}
				return found;
			}
			return found;
		}

		return found;
	}

	/**
	 * Single, pair or triple of the given size: the lowest fitting set, or the top one when
	 * canPlayFlag is set. Nothing is returned when canPlay says to hold back.
	 */
	private byte[] pickSame(byte unit, byte size)
	{
		byte[] found = null;
		if (canPlay(unit) && units[unit].groups[size - 1] != null)
		{
			if (lastPlayer == -1)
			{
				found = findGroup(unit, size, size, 0, units[unit].canPlayFlag);
			}
			else
			{
				found = findGroup(unit, size, size, lastValue, units[unit].canPlayFlag);
				if (!units[unit].canPlayFlag || units[unit].moveCount < 3)
				{
					// keep jokers and twos for later
					if (units[unit].hasRocket && size == 1 && found != null && (cardKind(found[0]) == 16 || cardKind(found[0]) == 17))
					{
						found = null;
					}
					if (found != null && size == 2 && cardKind(found[0]) == 15 && lastValue < 13 && units[unit].singleCount > units[unit].moveCount >> 1)
					{
						found = null;
					}
				}
			}
		}

		return found;
	}

	/**
	 * width is rank - 5: 1 for straights (6), 2 for pair chains (7), 3 for triple chains (8). An
	 * answer must match the table's card count.
	 */
	private byte[] pickChain(byte unit, byte rank)
	{
		byte[] found = null;
		if (canPlay(unit))
		{
			int width = rank - 5;
			if (lastPlayer == -1)
			{
				found = findChain(unit, width, 0, 0);
			}
			else
			{
				found = findChain(unit, width, lastCards.length, lastValue);
			}
		}

		return found;
	}

	/**
	 * To answer, rank 4 takes a single kicker and rank 5 a pair (size rank - 3). On a lead the
	 * lowest triple takes whichever of the lowest single and lowest pair is lower. Without
	 * urgency, a triple of 15 or above is held against a table kind under 13, and one of 14
	 * against a table kind under 9.
	 */
	private byte[] pickTrioWith(byte unit, byte rank)
	{
		byte[] found = null;
		if (canPlay(unit))
		{
			hintIndex = 0;
			byte[] kicker = null;
			byte[] trio;
			if (lastPlayer == -1)
			{
				if ((trio = findGroup(unit, 3, 3, 0, false)) != null)
				{
					byte[] single = findGroup(unit, 1, 1, 0, false);
					byte[] pair = findGroup(unit, 2, 2, 0, false);
					if (single != null && pair != null)
					{
						if (lastValueOf(single, (byte) 1) <= lastValueOf(pair, (byte) 2))
						{
							kicker = single;
						}
						else
						{
							kicker = pair;
						}
					}
					else if (single != null)
					{
						kicker = single;
					}
					else if (pair != null)
					{
						kicker = pair;
					}
				}
			}
			else if ((trio = findGroup(unit, 3, 3, lastValue, units[unit].canPlayFlag)) != null)
			{
				int size = rank - 3;
				kicker = findGroup(unit, size, size, 0, false);
			}

			if (kicker != null)
			{
				found = new byte[trio.length + kicker.length];
				for (int i = 0; i < found.length; ++i)
				{
					if (i < trio.length)
					{
						found[i] = trio[i];
					}
					else
					{
						found[i] = kicker[i - trio.length];
					}
				}

				if (!units[unit].canPlayFlag && lastValue < 13)
				{
					if (cardKind(found[0]) >= 15)
					{
						found = null;
					}
					else if (cardKind(found[0]) >= 14 && lastValue < 9)
					{
						found = null;
					}
				}
			}
		}

		byte foundRank;
		// Four-seat games keep the pick only when rankOf gives a legal type other than 4.
		if (roleCount == 2 && ((foundRank = rankOf(found)) == 0 || foundRank == 4))
		{
			found = null;
		}

		return found;
	}

	/**
	 * Answering, size is rank - 8 (1 single wings, 2 pair wings). trioCount finds the triples on
	 * the table, for example 8 8 8 7 7 7 5 4 gives 2, so a 6-card triple chain is needed. Wings
	 * are the lowest cards of the loose group. On a lead, the first triple chain takes single or
	 * pair wings, whichever set's top kind is lower.
	 */
	private byte[] pickPlane(byte unit, byte rank)
	{
		byte[] found = null;
		if (canPlay(unit))
		{
			hintIndex = 0;
			byte[] kicker = null;
			byte[] trios;
			if (lastPlayer != -1)
			{
				int size = rank - 8;
				int trioCount = 0;
				for (int i2 = 0; i2 < lastCards.length - 2; ++i2)
				{
					if (cardKind(lastCards[i2]) == cardKind(lastCards[i2 + 2]))
					{
						trioCount++;
					}
				}

				if ((trios = findChain(unit, 3, lastCards.length - trioCount * size, lastValue)) != null)
				{
					int count = trios.length / 3;
					if (units[unit].groups[size - 1] != null && units[unit].groups[size - 1].length >= count * size)
					{
						kicker = new byte[count * size];
						for (int i3 = 0; i3 < kicker.length; ++i3)
						{
							kicker[i3] = units[unit].groups[size - 1][units[unit].groups[size - 1].length - count * size + i3];
						}
					}
				}
			}
			else if ((trios = findChain(unit, 3, 0, 0)) != null)
			{
				int count = trios.length / 3;
				byte[][] options = new byte[2][];
				for (int i1 = 0; i1 < 2; ++i1)
				{
					if (units[unit].groups[i1] != null && units[unit].groups[i1].length >= count * (i1 + 1))
					{
						options[i1] = new byte[count * (i1 + 1)];
						for (int i2 = 0; i2 < options[i1].length; ++i2)
						{
							options[i1][i2] = units[unit].groups[i1][units[unit].groups[i1].length - count * (i1 + 1) + i2];
						}
					}
				}

				if (options[0] != null && options[1] != null)
				{
					if (lastValueOf(options[0], (byte) 0) <= lastValueOf(options[1], (byte) 0))
					{
						kicker = options[0];
					}
					else
					{
						kicker = options[1];
					}
				}
				else if (options[0] != null)
				{
					kicker = options[0];
				}
				else if (options[1] != null)
				{
					kicker = options[1];
				}
			}

			if (kicker != null)
			{
				found = new byte[trios.length + kicker.length];
				for (int i = 0; i < found.length; ++i)
				{
					if (i < trios.length)
					{
						found[i] = trios[i];
					}
					else
					{
						found[i] = kicker[i - trios.length];
					}
				}
			}
		}

		byte foundRank;
		// Four-seat games drop single-wing planes and anything rankOf rejects.
		if (roleCount == 2 && ((foundRank = rankOf(found)) == 0 || foundRank == 9))
		{
			found = null;
		}

		return found;
	}

	/**
	 * Not used with two decks. Rank 11 takes two singles and rank 12 two pairs (size rank - 10, 2
	 * x size cards). On a lead, the lowest four takes either its two lowest singles or its two
	 * lowest pairs, chosen by comparing card numbers.
	 */
	private byte[] pickFourWith(byte unit, byte rank)
	{
		if (roleCount == 2)
		{
			return null;
		}

		byte[] found = null;
		if (canPlay(unit))
		{
			hintIndex = 0;
			byte[] kicker = null;
			byte[] four;
			if (lastPlayer == -1)
			{
				if ((four = findGroup(unit, 4, 4, 0, false)) != null)
				{
					byte[][] options = new byte[2][];
					for (int i = 0; i < 2; ++i)
					{
						if (units[unit].groups[i] != null && units[unit].groups[i].length >= i + 1 << 1)
						{
							options[i] = new byte[i + 1 << 1];
							for (int i1 = 0; i1 < options[i].length; ++i1)
							{
								options[i][i1] = units[unit].groups[i][units[unit].groups[i].length - 1 - i1];
							}
						}
					}

					if (options[0] != null && options[1] != null)
					{
						if (options[0][0] + options[0][1] <= options[1][0] + options[1][2])
						{
							kicker = options[0];
						}
						else
						{
							kicker = options[1];
						}
					}
					else if (options[0] != null)
					{
						kicker = options[0];
					}
					else if (options[1] != null)
					{
						kicker = options[1];
					}
				}
			}
			else if ((four = findGroup(unit, 4, 4, lastValue, units[unit].canPlayFlag)) != null)
			{
				int size = rank - 10;
				if (units[unit].groups[size - 1] != null && units[unit].groups[size - 1].length >= size << 1)
				{
					kicker = new byte[size << 1];
					for (int i1 = 0; i1 < kicker.length; ++i1)
					{
						kicker[i1] = units[unit].groups[size - 1][units[unit].groups[size - 1].length - 1 - i1];
					}
				}
			}

			if (kicker != null)
			{
				found = new byte[four.length + kicker.length];
				for (int i = 0; i < found.length; ++i)
				{
					if (i < four.length)
					{
						found[i] = four[i];
					}
					else
					{
						found[i] = kicker[i - four.length];
					}
				}

				if (!units[unit].canPlayFlag && lastValue < 13)
				{
					if (cardKind(found[0]) >= 15)
					{
						return null;
					}
					if (cardKind(found[0]) >= 14 && lastValue < 9)
					{
						return null;
					}
				}
				return found;
			}
		}

		return found;
	}

	/**
	 * Against a bomb it takes the lowest higher four, or the top one when urgent; otherwise the
	 * lowest four. With two decks a four yields to a longer bomb on the table, and groups of 5 to
	 * 8 cards are searched. The last size that matches wins, so the largest wins, at the lowest
	 * fitting kind of that size.
	 */
	private byte[] pickBomb(byte unit)
	{
		byte[] found;
		if (lastPlayer != -1 && lastRank == 13)
		{
			found = findGroup(unit, 4, 4, lastValue, units[unit].canPlayFlag);
		}
		else
		{
			found = findGroup(unit, 4, 4, 0, false);
		}

		if (roleCount == 2)
		{
			if (found != null && lastCards != null && lastRank == 13 && found.length < lastCards.length)
			{
				found = null;
			}

			if (found == null)
			{
				// with two decks a bomb may have five to eight cards
				int kindIndex = -1;
				for (int size = 5; size <= 8; ++size)
				{
					if (lastPlayer == -1 || lastCards != null && lastRank != 14)
					{
						for (int i2 = 0; i2 < units[unit].workspace.length; ++i2)
						{
							if (units[unit].workspace[i2] == size && (lastRank != 13 || size > lastCards.length || size == lastCards.length && i2 + 3 > lastValue))
							{
								kindIndex = i2;
								found = new byte[size];
								break;
							}
						}
					}
				}

				if (found != null && kindIndex != -1)
				{
					for (int i1 = 0; i1 < found.length; ++i1)
					{
						found[i1] = findCard(unit, kindIndex + 3, i1);
					}
					return found;
				}
				return found;
			}
		}

		return found;
	}

	/**
	 * Jokers have the highest card numbers and evaluateUnit leaves the hand in plain descending
	 * order, so the first 2 (one deck) or 4 (two decks) cards are the rocket.
	 */
	private byte[] pickRocket(byte unit)
	{
		byte[] found = null;
		if (units[unit].hasRocket)
		{
			if (roleCount == 1)
			{
				found = new byte[2];
			}
			else
			{
				found = new byte[4];
			}

			for (int i = 0; i < found.length; ++i)
			{
				found[i] = units[unit].buffer[i];
			}
			return found;
		}

		return found;
	}

	/**
	 * Loads a new sound only when index differs from the one loaded, closing the old one first;
	 * the same index just starts it again. Loop count -1 repeats the main theme without end, and
	 * the rest play once. Failures are printed and ignored, and with sound off nothing happens.
	 */
	public final void playMusic(byte index)
	{
		String n;
		String m;
		int p;
		if (soundOn)
		{
			try
			{
				if (musicId != index)
				{
					closeMusic();
					n = null;
					m = null;
					p = 0;
					switch (index)
					{
						case 1:
							n = "/music_main.mid";
							m = "audio/midi";
							p = -1;
							break;
						case 2:
							n = "/music_win.mid";
							m = "audio/midi";
							p = 1;
							break;
						case 3:
							n = "/music_lose.mid";
							m = "audio/midi";
							p = 1;
							break;
						case 4:
							n = "/sound_attack.wav";
							m = "audio/x-wav";
							p = 1;
							break;
						case 5:
							n = "/sound_bomb.wav";
							m = "audio/x-wav";
							p = 1;
							break;
						case 6:
							n = "/music_logo.mid";
							m = "audio/midi";
							p = 1;
							break;
						default:
							break;
					}

					player = Manager.createPlayer(this.getClass().getResourceAsStream(n), m);
					player.prefetch();
					player.setLoopCount(p);
					musicId = index;
				}
				if (player == null)
				{
					return;
				}
				player.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops the current sound; any error, including having no player yet, is ignored.
	 */
	public final void stopMusic()
	{
		try
		{
			player.stop();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Releases the player and clears musicId, so the next playMusic loads afresh.
	 */
	public final void closeMusic()
	{
		if (player != null)
		{
			musicId = 0;
			player.close();
			player = null;
		}
	}

	/**
	 * Opens or creates a record store. Names longer than 32 characters, the record store limit,
	 * give null, as does any failure.
	 */
	private static RecordStore openStore(String name)
	{
		if (name.length() > 32)
		{
			return null;
		}
		try
		{
			RecordStore record = RecordStore.openRecordStore(name, true);
			if (record.getNumRecords() == 0)
			{
				// a fresh store gets one marker record meaning "no data yet"
				byte[] data = {-1};
				record.addRecord(data, 0, data.length);
			}
			return record;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Writes one record, id 1, per table: 0 writes unlocks to dataAlways, 2 writes story state to
	 * dataStandard, 3 writes free-play records to dataFree. loadData must read fields in the same
	 * order. Failures are ignored.
	 */
	public final void saveData(byte index)
	{
		ByteArrayOutputStream out;
		DataOutputStream dos;
		byte[] bytes;
		switch (index)
		{
			case 0:
				store = openStore("dataAlways");
				if (store != null)
				{
					out = new ByteArrayOutputStream();
					dos = new DataOutputStream(out);
					try
					{
						dos.writeBoolean(allEnded);
						for (int index2 = 0; index2 < clearedStages.length; ++index2)
						{
							dos.writeBoolean(clearedStages[index2]);
						}

						dos.writeBoolean(allCleared);
						dos.close();
						bytes = out.toByteArray();
						store.setRecord(1, bytes, 0, bytes.length);
						store.closeRecordStore();
					}
					catch (Exception e)
					{
					}
				}
				break;
			case 2:
				store = openStore("dataStandard");
				if (store != null)
				{
					out = new ByteArrayOutputStream();
					dos = new DataOutputStream(out);
					try
					{
						dos.writeBoolean(rewarded);
						dos.writeBoolean(storyStarted);
						for (int index3 = 0; index3 < scoreBoard.length; ++index3)
						{
							dos.writeInt(scoreBoard[index3]);
						}

						for (int index3 = 0; index3 < items.length; ++index3)
						{
							dos.writeBoolean(items[index3].captured);
							dos.writeInt(items[index3].value);
						}

						dos.writeByte(roleCount);
						dos.writeByte(country);
						dos.writeByte(hero);
						dos.writeByte(groupIndex);
						dos.writeByte(groupKind);
						dos.writeByte(playerCount);
						// Per seat: character id then score; landlordSeat comes after the slots.
						for (int index3 = 0; index3 < playerCount; ++index3)
						{
							dos.writeByte(units[index3].mode);
							dos.writeInt(units[index3].score);
						}

						for (int index3 = 0; index3 < slots.length; ++index3)
						{
							dos.writeByte(slots[index3]);
						}

						dos.writeByte(landlordSeat);
						dos.close();
						bytes = out.toByteArray();
						store.setRecord(1, bytes, 0, bytes.length);
						store.closeRecordStore();
					}
					catch (Exception e)
					{
					}
				}
				break;
			case 3:
				store = openStore("dataFree");
				if (store != null)
				{
					out = new ByteArrayOutputStream();
					dos = new DataOutputStream(out);
					try
					{
						for (int index4 = 0; index4 < freeScores.length; ++index4)
						{
							dos.writeInt(freeScores[index4]);
							dos.writeInt(freeWins[index4]);
							dos.writeInt(freeLosses[index4]);
						}

						dos.close();
						bytes = out.toByteArray();
						store.setRecord(1, bytes, 0, bytes.length);
						store.closeRecordStore();
					}
					catch (Exception e)
					{
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Reads back the record saveData wrote for the same index. A first byte of -1 is the marker
	 * openStore writes into a fresh store, and it leaves the tables as they are.
	 */
	public final void loadData(byte index)
	{
		byte[] bytes;
		DataInputStream dis;
		switch (index)
		{
			case 0:
				store = openStore("dataAlways");
				if (store != null)
				{
					try
					{
						bytes = store.getRecord(1);
						if (bytes[0] == -1)
						{
							store.closeRecordStore();
							return;
						}
						dis = new DataInputStream(new ByteArrayInputStream(bytes));
						allEnded = dis.readBoolean();
						for (int index2 = 0; index2 < clearedStages.length; ++index2)
						{
							clearedStages[index2] = dis.readBoolean();
						}

						allCleared = dis.readBoolean();
						dis.close();
						store.closeRecordStore();
					}
					catch (Exception e)
					{
					}
				}
				break;
			case 2:
				store = openStore("dataStandard");
				if (store != null)
				{
					try
					{
						bytes = store.getRecord(1);
						if (bytes[0] == -1)
						{
							store.closeRecordStore();
							hasSave = false;
							return;
						}
						// Only the story and free-play branches report whether a save exists.
						hasSave = true;
						dis = new DataInputStream(new ByteArrayInputStream(bytes));
						rewarded = dis.readBoolean();
						storyStarted = dis.readBoolean();
						for (int index3 = 0; index3 < scoreBoard.length; ++index3)
						{
							scoreBoard[index3] = dis.readInt();
						}

						for (int index3 = 0; index3 < items.length; ++index3)
						{
							items[index3].captured = dis.readBoolean();
							items[index3].value = dis.readInt();
						}

						roleCount = dis.readByte();
						country = dis.readByte();
						hero = dis.readByte();
						groupIndex = dis.readByte();
						groupKind = dis.readByte();
						// setPlayerCount rebuilds units and slots for the saved role count before
						// they are filled. It also sets playerCount, which the stored byte then
						// overwrites.
						setPlayerCount(roleCount);
						playerCount = dis.readByte();
						for (int index3 = 0; index3 < playerCount; ++index3)
						{
							units[index3].mode = dis.readByte();
							units[index3].score = dis.readInt();
						}

						for (int index3 = 0; index3 < slots.length; ++index3)
						{
							slots[index3] = dis.readByte();
						}

						landlordSeat = dis.readByte();
						dis.close();
						store.closeRecordStore();
					}
					catch (Exception e)
					{
					}
				}
				break;
			case 3:
				store = openStore("dataFree");
				if (store != null)
				{
					try
					{
						bytes = store.getRecord(1);
						if (bytes[0] == -1)
						{
							store.closeRecordStore();
							hasSave = false;
							return;
						}
						hasSave = true;
						dis = new DataInputStream(new ByteArrayInputStream(bytes));
						for (int index4 = 0; index4 < freeScores.length; ++index4)
						{
							freeScores[index4] = dis.readInt();
							freeWins[index4] = dis.readInt();
							freeLosses[index4] = dis.readInt();
						}

						dis.close();
						store.closeRecordStore();
					}
					catch (Exception e)
					{
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Asks the platform to open url, then exits the application; failures are printed.
	 */
	public static void openUrl(String url)
	{
		try
		{
			_Project.instance.platformRequest(url);
			_Project.instance.exitApp();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}

/*
 * Runs a vertically scrolling snake game on libGDX, acting as both the application listener and
 * the input processor. Each render call clears the screen, turns the pointer into world
 * coordinates and advances a shared clock. It then dispatches on the PlayType state to the title
 * menu (updateLogin), the upgrade and skin shop (updateDevelopment), the play field (updateGame)
 * or the language and exit screens drawn inline. During play the head climbs by speed each frame,
 * its path is kept in the trail array that the body is drawn along, and a new row of Block objects
 * is spawned from spawnTable whenever the head crosses a 216-unit row. Coins, upgrade levels, skin
 * prices, settings and the best score go to libGDX Preferences through savePreferences and are
 * read back in create. create must run before render, because it loads every texture, sound and
 * particle effect and then calls resetGame.
 */
package com.taldevio.crushblock.core;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

/**
 * Some public static fields are shared beyond instance code: Block's constructor reads superTimer
 * and writes specialSpawned. restartRequested and reviveEnabled are only read here, and nothing in
 * this class sets either of them to true.
 */
public class SnakeCrushBlock implements InputProcessor, ApplicationListener {

    /**
     * Upgrade levels bought in the shop. Picking up a power-up starts doubleTimer, magnetTimer or
     * sandwatchTimer at doubleLevel, magnetLevel or slowLevel seconds, and breaking a special box
     * starts superTimer at superLevel seconds. create overwrites these constructor values with the
     * stored ones.
     */
    private int slowLevel;
    private int magnetLevel;
    private int doubleLevel;
    private int superLevel;

    /**
     * Seconds of super mode left. Above 0.4, speed is fixed at 15 and a box breaks in one touch;
     * in the last 0.4 seconds speed drops to 5. It is static so Block's constructor can avoid
     * making special boxes while super mode runs.
     */
    public static float superTimer = 0f;
    /**
     * Starting body length, raised one per shop purchase up to 30. resetGame and the revive
     * restart in render both copy it into snakeLength.
     */
    public static int canCount = 10;
    /**
     * Lowered by one per elapsed second in render. The exit screen shows its back button only once
     * this is 0 or less; nothing in this class raises it.
     */
    public static int exitCooldown = 0;
    /**
     * Seconds left on the revive screen, or -1 when no countdown runs. render lowers it once per
     * second and ends the game when it reaches -1 while still in GoOn; handleBack and both restart
     * paths set it back to -1.
     */
    public static int goOnCountdown = -1;
    /**
     * Counts elapsed seconds of play time across launches and is stored as intCounterMoney. Its
     * value 1 triggers the one-off welcome in render, and values above 120 unlock the free-coin
     * offer in drawCoins when reviveEnabled is set.
     */
    public static int coinCounter = 0;

    /**
     * Slots that create assigns no texture to stay null, which is why dispose checks this array
     * for null and not the others.
     */
    private static TextureRegion[] tileTextures = new TextureRegion[72];
    /**
     * Entries 0 to 9 are drawn by digit value. Entry 10 is a separate glyph drawn before digits in
     * the shop's step labels, in the free-coin offer and by drawNumber type 3.
     */
    private static TextureRegion[] digitTextures = new TextureRegion[11];
    /**
     * One body and one head texture per skin, indexed by serpentIndex. The 42 entries match
     * skinPrices and the shop's 14 columns of 3.
     */
    private static TextureRegion[] bodyTextures = new TextureRegion[42];
    private static TextureRegion[] headTextures = new TextureRegion[42];
    /**
     * 0 means no language has been picked, which makes render leave Loading for SelectLanguage
     * instead of Login. 1 to 5 choose the label textures, for example tileTextures[language + 38]
     * on the title screen and tileTextures[language + 54] on the revive screen.
     */
    public static int language = 0;

    // Spawn pattern per row: {block type, number of blocks}
    private static int[][] spawnTable = {
            {4, 1}, {4, 2}, {5, 2}, {4, 1}, {1, 6}, {4, 1}, {5, 1}, {4, 1}, {1, 3}, {2, 3},
            {1, 4}, {4, 1}, {6, 1}, {4, 1}, {1, 6}, {4, 1}, {5, 2}, {4, 2}, {1, 4}, {4, 2},
            {5, 1}, {4, 1}, {1, 3}, {3, 3}, {0, 0}, {1, 6}, {4, 1}, {6, 1}, {4, 2}, {5, 2},
            {4, 1}, {1, 5}, {4, 1}, {4, 1}, {1, 3}, {4, 2}, {5, 1}, {4, 1}, {1, 6}, {4, 1},
            {6, 1}, {4, 1}, {1, 4}, {2, 3}, {1, 4}, {4, 1}, {5, 2}, {4, 1}, {4, 1}, {1, 6},
            {4, 1}, {4, 2}, {6, 1}, {4, 2}, {3, 3}, {0, 0}, {1, 5}, {4, 1}, {5, 1}, {1, 3},
            {4, 1}, {1, 4}, {4, 2}, {4, 1}, {1, 6}, {4, 1}, {6, 1}, {4, 1}, {1, 3}, {4, 2},
            {1, 4}, {4, 1}, {5, 2}, {4, 1}, {1, 5}, {4, 1}, {5, 1}, {6, 1}, {4, 1}, {1, 4},
            {2, 3}, {1, 4}, {4, 1}, {5, 2}, {4, 1}, {1, 6}, {4, 2}, {6, 1}, {4, 1}, {1, 3},
            {4, 1}, {1, 3}, {5, 1}, {4, 1}, {1, 4}, {2, 3}, {1, 4}, {4, 1}, {5, 2}, {1, 6},
            {4, 1}, {6, 1}, {4, 1}, {1, 3}, {5, 2}, {1, 3}, {4, 1}, {2, 5}, {1, 5}, {5, 1},
            {4, 2}, {1, 4}, {6, 1}, {1, 3}, {4, 1}, {1, 3}, {4, 1}, {5, 2}, {4, 1}, {1, 5},
            {4, 1}, {5, 2}, {1, 3}, {4, 2}, {1, 4}, {6, 1}, {1, 3}, {4, 1}, {3, 3}, {0, 0},
            {1, 5}, {4, 1}, {5, 1}, {1, 3}, {4, 1}, {1, 4}, {4, 2}, {6, 1}, {4, 1}, {1, 6},
            {4, 1}, {5, 2}, {1, 3}, {4, 1}, {1, 4}, {4, 1}, {1, 3}, {5, 2}, {6, 1}, {1, 4}
    };

    /**
     * Set by Block's constructor when it marks a special box. It is cleared when that block is
     * removed for falling behind, and on reset and revive. Because the constructor refuses while
     * it is set, at most one special box is in the block list at a time.
     */
    public static Boolean specialSpawned = false;
    /**
     * Checked once per frame in render while in GoOn. When true, the snake is revived in place and
     * the flag is cleared.
     */
    public static Boolean restartRequested = false;
    /**
     * Checked with reviveEnabled before a lost game enters GoOn; resetGame clears it for each new
     * run.
     */
    public static Boolean continueUsed = false;
    /**
     * Current body length. Each registered box hit takes one away after a 0.07-second delay, and
     * falling below 0 ends the run or opens the revive screen. Length pickups add to it, up to
     * maxCan.
     */
    public static int snakeLength = canCount;
    /**
     * Coins, spent in the shop and earned from coin pickups. Stored as intMoney.
     */
    public static int money = 100;
    /**
     * Gates both the revive screen after a lost run and the free-coin offer drawn by drawCoins.
     */
    public static Boolean reviveEnabled = false;

    /**
     * Remaining unlock price of each skin, where 0 means owned. create replaces entries 1 to 41
     * with stored values and forces entry 0 to 0, so skin 0 is owned from the start.
     */
    private static int[] skinPrices = {
            0, 100, 100, 200, 200, 200, 300, 300, 300, 400, 400, 400, 500, 500, 500,
            500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500,
            500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500
    };

    private SpriteBatch batch;
    /**
     * Reassigned on each savePreferences call. render also writes intCounterMoney through it
     * directly between saves.
     */
    Preferences prefs;
    private Music music;
    private Sound bonusSound;
    private Sound boxCarpSound;
    private Sound boxFireSound;
    private Sound queueSound;
    private Sound gameOverSound;
    private Sound moneySound;
    private Sound moneySpendSound;
    private Sound tickSound;
    private Sound comboSound;

    public ShapeRenderer shapeRenderer;
    /**
     * World units the head climbs per frame in Game. updateGame recomputes it each frame from the
     * climb height, the active timers and super mode.
     */
    private int speed;
    private OrthographicCamera camera;
    /**
     * Horizontal offset of the shop's skin grid, held between -2460 and 40. Scrolling stops only
     * where scrollX - 40 is a multiple of 250, the width of one grid column.
     */
    private float scrollX = 40;
    /**
     * Plus or minus 10 while a swipe is sliding the skin grid, and 0 at rest. Taps on skins are
     * ignored until it is back to 0.
     */
    private float scrollSpeed = 0;
    /**
     * Power-up timers in seconds, counted down by the frame delta only while in Game, so they
     * freeze during Pause and GoOn.
     */
    private float sandwatchTimer = 0;
    private float magnetTimer = 0;
    private float doubleTimer = 0;
    /**
     * Seconds of slowed play after a run starts, a revive or a resume from Pause. Speed is reduced
     * by slowdownTimer / 10, so 21 seconds left at speed 7 gives (int)(7 - 2.1) = 4.
     */
    private float slowdownTimer = 0;
    /**
     * Set to 4 seconds when snakeLength reaches maxCan. While positive, it flashes the max label
     * and lowers the top bar in updateGame.
     */
    private float bonusTimer = 0;
    /**
     * Path of the head, with the newest point at index 0 and the 601 points kept no more than 5
     * units apart. Body segment i is drawn at index bodyWidth * i / 5, which puts segments one
     * body width apart along the path.
     */
    private float[][] trail = new float[601][2];
    /**
     * Progress through the corner tap sequence in the shop: 0 means no progress, and 9 means each
     * further tap grants coins.
     */
    private int comboStep = 0;
    private PlayType state = PlayType.Loading;

    /**
     * Pointer position in world coordinates, refreshed via camera.unproject at the start of every
     * render. When nothing touches the screen it keeps the last pointer position, so tap tests on
     * idle frames rely on dragStart to avoid repeating.
     */
    private Vector3 touchPos = new Vector3();
    /**
     * Where the current drag began. An x of 0 or less (reset to -1 or 0 on release) marks that no
     * drag has been recorded yet.
     */
    private Vector3 dragStart = new Vector3();
    private Vector3 serpentPos = new Vector3();
    private float time = 0;
    private float lastHitTime = 0;
    /**
     * Head x at the last hit that left a box standing. While the head stays at this x, the trail
     * is not extended, so the body does not creep forward against the box. It is reset to 0 when
     * the box breaks.
     */
    private float lastSerpentX = 0;
    /**
     * Head x when the current drag began. The steering target is measured from it rather than from
     * the current head position.
     */
    private float dragStartSerpentX = 0;
    /**
     * Counts game-overs and returns to the menu from Pause. Each even value makes the code call
     * callback.onAction(3).
     */
    private int pauseCount = 0;

    /**
     * Power-up kind spawned last, so the next power-up rolled in the spawner differs from it.
     */
    private int lastRandomType = 0;
    /**
     * Upper limit of snakeLength. Each purchase raises it by 5, and the shop stops selling at 995.
     */
    private int maxCan = 50;
    /**
     * Selected skin, indexing bodyTextures and headTextures. Every sprite size used in the game's
     * layout and collision is read from this skin's textures.
     */
    private int serpentIndex = 17;
    private int score = 0;
    private int bestScore = 100;
    /**
     * Row index of the spawn line, which is the head's row plus 9. A change from lastRow spawns
     * that row once; lastRow then catches up.
     */
    private int currentRow = 0;
    private int lastRow = 0;

    /**
     * Every spawned block, including consumed ones. Blocks more than 14 rows behind currentRow are
     * removed each time a new row spawns.
     */
    private Array<Block> blocks = new Array<>();

    /**
     * Rectangles reused by updateGame's collision tests. headRect is set only in the box branch,
     * so pickups and walls test against the value left there by the last box drawn.
     */
    private Rectangle headRect = new Rectangle();
    private Rectangle blockRect = new Rectangle();
    /**
     * Holds the last wall drawn. The drag code refuses to move the head sideways while the head
     * still overlaps it.
     */
    private Rectangle sideRect = new Rectangle();
    private Rectangle cellRect = new Rectangle();

    /**
     * Shows the marker on the shop button. It is set when money reaches 100 and cleared when the
     * shop is opened.
     */
    private Boolean hintVisible = true;
    /**
     * True between a box hit and the 0.07-second tick that removes a body segment. The snake does
     * not climb and no new hit registers while it is set.
     */
    private Boolean hitPending = false;
    private Boolean soundOn = true;
    private Boolean musicOn = true;
    private Boolean vibrationOn = true;
    /**
     * Set when a tap opens a new screen, so the same touch is not taken as a tap there. The
     * receiving screen clears it on its next frame that does not act on a tap.
     */
    private Boolean touchLocked = false;
    /**
     * Number of rate-button taps that showed an interstitial ad. From 2 on, the button opens the
     * rate dialog instead and shows a different icon.
     */
    int rateCount = 0;

    /**
     * Receives onAction codes 0 to 4, along with ad, rate dialog, exit and rate requests.
     */
    GameCallback callback;
    private ParticleEffect boxParticles;
    private ParticleEffect serpentParticles;
    private ParticleEffect moneyParticles;
    private ParticleEffect queueParticles;

    /**
     * Sets the default upgrade levels and creates empty particle effects. The effect files are
     * loaded in create, after the graphics context exists.
     */
    public SnakeCrushBlock(GameCallback gameCallback) {
        slowLevel = 5;
        magnetLevel = 4;
        doubleLevel = 5;
        superLevel = 4;
        callback = gameCallback;
        boxParticles = new ParticleEffect();
        serpentParticles = new ParticleEffect();
        moneyParticles = new ParticleEffect();
        queueParticles = new ParticleEffect();
    }

    /**
     * Draws a non-negative number in digit glyphs, roughly centred within totalWidth from startX.
     * It subtracts the digits' total width and any icon from totalWidth and starts at xPos plus
     * half of what is left. For a type 1 price of 250 with width 190, charWidth 32 and charHeight
     * 48, (int)(190 - 59.6) leaves 130, and three digits leave 34, so the coin icon is drawn at
     * startX + 30 + 17 with the digits 59.6 further right. Type 2 prepends the pulsing rank icon.
     * Numbers of ten million or more keep the full width and draw only their last seven digits,
     * and negative numbers draw no digits at all.
     */
    private void drawNumber(int type, int totalWidth, int number, float startX, float startY, int charWidth, int charHeight) {
        // Triangle wave that rises from 0 to 1.6 and falls back over 3.2 seconds. It makes the
        // rank icon pulse.
        float sway = time % 3.2 < 1.6f ? time % 1.6f : 1.6f - time % 1.6f;
        float xPos = startX;
        float yPos = startY;

        // Types 1 and 3 are shifted 30 right and up and set aside room for a square coin icon 1.2
        // times charHeight wide plus a 2-unit gap.
        if (type == 1 || type == 3) {
            xPos = startX + 30;
            yPos = startY + 30;
            totalWidth = (int) (totalWidth - (2.0f + 1.2f * charHeight));
        }

        if (type == 2) {
            totalWidth -= 3 * charWidth;
        }

        if (number < 10) {
            totalWidth -= charWidth;
        } else if (number < 100) {
            totalWidth -= 2 * charWidth;
        } else if (number < 1000) {
            totalWidth -= 3 * charWidth;
        } else if (number < 10000) {
            totalWidth -= 4 * charWidth;
        } else if (number < 100000) {
            totalWidth -= 5 * charWidth;
        } else if (number < 1000000) {
            totalWidth -= 6 * charWidth;
        } else if (number < 10000000) {
            totalWidth -= 7 * charWidth;
        }

        float currentX = xPos + totalWidth / 2;

        if (type == 1 || type == 3) {
            if (type == 3) {
                batch.draw(digitTextures[10], currentX - charWidth * 1.2f, yPos - 0.1f * charHeight, charWidth * 1.2f, charHeight * 1.2f);
            }
            // The coin icon is drawn square and dropped by a tenth of the digit height, so it sits
            // centred on the taller icon line.
            batch.draw(tileTextures[7], currentX, yPos - 0.1f * charHeight, charHeight * 1.2f, charHeight * 1.2f);
            currentX += 2.0f + charHeight * 1.2f;
        }

        if (type == 2) {
            // The rank icon grows by charWidth * sway / 3 and moves left and down by half that, so
            // it swells about its own centre. The vertical term centres the 3-glyph-wide icon on
            // the digit row.
            batch.draw(tileTextures[28], currentX - (charWidth * sway / 6), yPos - ((charWidth * 3 - charHeight) / 2) - (charWidth * sway / 6),
                    charWidth * 3 + ((charWidth * sway) / 3), charWidth * 3 + ((charWidth * sway) / 3));

            // Particles play at the rank icon only when the current score equals the best score,
            // which is how a new best is marked on the HUD and the game-over screen.
            if (bestScore == score) {
                serpentParticles.setPosition(1.5f * charWidth + currentX, 20.0f + yPos);
                serpentParticles.setDuration(3000);
                serpentParticles.draw(batch);
                serpentParticles.update(Gdx.graphics.getDeltaTime());
            }
            currentX += 3 * charWidth;
        }

        // Each place value is drawn only once the number reaches it, so no leading zeros appear.
        // Dividing and taking % 10 picks that place's digit; for 4075, the thousands digit is 4075
        // / 1000 % 10 = 4.
        if (number >= 1000000) {
            batch.draw(digitTextures[(number / 1000000) % 10], currentX, yPos, charWidth, charHeight);
            currentX += charWidth;
        }
        if (number >= 100000) {
            batch.draw(digitTextures[(number / 100000) % 10], currentX, yPos, charWidth, charHeight);
            currentX += charWidth;
        }
        if (number >= 10000) {
            batch.draw(digitTextures[(number / 10000) % 10], currentX, yPos, charWidth, charHeight);
            currentX += charWidth;
        }
        if (number >= 1000) {
            batch.draw(digitTextures[(number / 1000) % 10], currentX, yPos, charWidth, charHeight);
            currentX += charWidth;
        }
        if (number >= 100) {
            batch.draw(digitTextures[(number / 100) % 10], currentX, yPos, charWidth, charHeight);
            currentX += charWidth;
        }
        if (number >= 10) {
            batch.draw(digitTextures[(number / 10) % 10], currentX, yPos, charWidth, charHeight);
            currentX += charWidth;
        }
        if (number >= 0) {
            batch.draw(digitTextures[number % 10], currentX, yPos, charWidth, charHeight);
        }
    }

    /**
     * Runs the shop for one frame. It draws the back button, then while the pointer is held it
     * only detects swipes that scroll the skin grid. On frames with no touch it checks the skin
     * grid, the corner sequence and the six upgrade panels against the release position, and
     * saves. Finally it draws the grid and panels in one batch pass. Resetting dragStart.x to -1
     * after each release makes later idle frames fail the under-20 distance tests for any touch
     * more than 20 units from x = -1, so a tap acts only once.
     */
    private void updateDevelopment() {
        drawBackButton();

        if (Gdx.input.isTouched()) {
            // The first touched frame records where the drag started. Later frames compare against
            // it to tell a swipe from a tap.
            if (dragStart.x <= 0) {
                dragStart.x = touchPos.x;
            }

            // A sideways move of 10 or more inside the grid's vertical band starts a slide of one
            // column. Each direction starts only if the grid is not already at that end.
            if (Math.abs(dragStart.x - touchPos.x) >= 10 &&
                    touchPos.y <= 200 + (float) camera.position.y &&
                    touchPos.y >= (float) camera.position.y - 550) {

                if (dragStart.x < touchPos.x && scrollX < 40) {
                    scrollSpeed = 10;
                }
                if (dragStart.x > touchPos.x && scrollX > -2460) {
                    scrollSpeed = -10;
                }
            }
        } else {
            // column * 3 + row. For example, with scrollX = -210 and a touch at x = 300, y =
            // camera + 100: (250 + 260) / 250 = 2, and (200 - 100) / 250 = 0, giving skin 6.
            int skinIndex = (int) (Math.abs(40.0f - scrollX) + touchPos.x - 40.0f) / 250 * 3 +
                    (int) (200 + (float) camera.position.y - touchPos.y) / 250;

            // A skin tap needs the grid at rest on a column boundary, a release within 10 units of
            // the drag start, no lock left from opening the shop, an index from 0 to 41 and a
            // touch inside the grid band.
            if (scrollSpeed == 0 && (scrollX - 40) % 250 == 0 &&
                    Math.abs(dragStart.x - touchPos.x) < 10 && !touchLocked &&
                    skinIndex < 42 && skinIndex >= 0 &&
                    touchPos.y < 200 + (float) camera.position.y &&
                    touchPos.y > (float) camera.position.y - 550) {

                // skinPrices holds the remaining unlock price of a skin. Each tap pays 100, and
                // reaching 0 unlocks and selects the skin.
                if (money >= 100 && skinPrices[skinIndex] > 0) {
                    money -= 100;
                    skinPrices[skinIndex] -= 100;
                    moneyParticles.setPosition(touchPos.x, touchPos.y);
                    moneyParticles.reset();
                    if (soundOn) moneySound.play();
                    if (vibrationOn) Gdx.input.vibrate(50);
                    // A skin priced 300 takes three taps. Only the third one selects the skin and
                    // plays the unlock sound, vibration and burst.
                    if (skinPrices[skinIndex] == 0) {
                        serpentIndex = skinIndex;
                        if (soundOn) moneySpendSound.play();
                        if (vibrationOn) Gdx.input.vibrate(100);
                        boxParticles.setPosition(touchPos.x, touchPos.y);
                        boxParticles.reset();
                    }
                } else if (skinPrices[skinIndex] == 0) {
                    serpentIndex = skinIndex;
                    if (soundOn) tickSound.play(0.8f);
                    if (vibrationOn) Gdx.input.vibrate(50);
                }
            } else {
                // Any idle frame that is not a valid grid tap clears the lock set when the shop
                // was opened. This way the tap that opened the shop cannot also buy a skin.
                touchLocked = false;
            }

            // Hidden corner-tap sequence that grants coins under specific settings
            if (Math.abs(dragStart.x - touchPos.x) < 20 && touchPos.x > 880 &&
                    touchPos.y > 800 + (float) camera.position.y && soundOn && vibrationOn &&
                    !musicOn && language == 3) {
                // Steps only advance in the order top-right, bottom-right, top-left, then the same
                // three again, then top-right and top-left. A tap in one of these corners out of
                // order resets the count to 0, while taps elsewhere leave it. Each tap counts
                // once, because dragStart.x is -1 on later idle frames.
                if (comboStep == 0) comboStep = 1;
                else if (comboStep == 3) comboStep = 4;
                else if (comboStep == 6) comboStep = 7;
                else comboStep = 0;
            } else if (Math.abs(dragStart.x - touchPos.x) < 20 && touchPos.x > 880 &&
                    touchPos.y < (float) camera.position.y - 710 && soundOn && vibrationOn &&
                    !musicOn && language == 3) {
                if (comboStep == 1) comboStep = 2;
                else if (comboStep == 4) comboStep = 5;
                else comboStep = 0;
            } else if (Math.abs(dragStart.x - touchPos.x) < 20 && touchPos.x < 200 &&
                    touchPos.y > 800 + (float) camera.position.y && soundOn && vibrationOn &&
                    !musicOn && language == 3) {
                if (comboStep == 2) {
                    comboStep = 3;
                    Gdx.input.vibrate(50);
                } else if (comboStep == 5) {
                    comboStep = 6;
                    Gdx.input.vibrate(100);
                } else if (comboStep == 7) {
                    comboStep = 9;
                    Gdx.input.vibrate(150);
                } else if (comboStep == 9) {
                    // From step 9 each top-left tap adds 100 coins and saves, until money reaches
                    // 9999. After that the sequence resets.
                    if (money < 9999) {
                        money += 100;
                        savePreferences();
                    } else {
                        comboStep = 0;
                    }
                    Gdx.input.vibrate(50);
                } else {
                    comboStep = 0;
                }
            }

            // One more starting segment costs canCount * 50 + 50, so going from 11 to 12 costs
            // 600. The tap area is the top-left panel. The six purchase rectangles do not overlap,
            // so one release buys at most one upgrade.
            if (canCount < 30 && Math.abs(dragStart.x - touchPos.x) < 20 &&
                    money >= canCount * 50 + 50 &&
                    touchPos.x > 40 && touchPos.x < 290 &&
                    touchPos.y >= 560 + (float) camera.position.y &&
                    touchPos.y <= 800 + (float) camera.position.y) {
                money -= canCount * 50 + 50;
                ++canCount;
                if (soundOn) moneySpendSound.play();
                if (vibrationOn) Gdx.input.vibrate(100);
                boxParticles.setPosition(touchPos.x, touchPos.y);
                boxParticles.reset();
            }

            // Raising the cap by 5 costs maxCan * 10 + 50, which is 550 at the starting 50. The
            // offer ends once maxCan reaches 995.
            if (maxCan < 995 && Math.abs(dragStart.x - touchPos.x) < 20 &&
                    money >= maxCan * 10 + 50 &&
                    touchPos.x > 790 && touchPos.x < 1040 &&
                    touchPos.y >= 560 + (float) camera.position.y &&
                    touchPos.y <= 800 + (float) camera.position.y) {
                money -= maxCan * 10 + 50;
                maxCan += 5;
                if (soundOn) moneySpendSound.play();
                if (vibrationOn) Gdx.input.vibrate(100);
                boxParticles.setPosition(touchPos.x, touchPos.y);
                boxParticles.reset();
            }

            // Each super level costs superLevel * 150 + 150, so level 4 to 5 costs 750. Levels
            // stop at 15.
            if (superLevel < 15 && Math.abs(dragStart.x - touchPos.x) < 20 &&
                    money >= superLevel * 150 + 150 &&
                    touchPos.x > 790 && touchPos.x < 1040 &&
                    touchPos.y >= 250 + (float) camera.position.y &&
                    touchPos.y <= 500 + (float) camera.position.y) {
                money -= superLevel * 150 + 150;
                ++superLevel;
                if (soundOn) moneySpendSound.play();
                if (vibrationOn) Gdx.input.vibrate(100);
                boxParticles.setPosition(touchPos.x, touchPos.y);
                boxParticles.reset();
            }

            // Magnet levels use the same price rule as super, so level 4 costs 750. They stop at
            // 20.
            if (magnetLevel < 20 && Math.abs(dragStart.x - touchPos.x) < 20 &&
                    money >= magnetLevel * 150 + 150 &&
                    touchPos.x > 540 && touchPos.x < 790 &&
                    touchPos.y >= 250 + (float) camera.position.y &&
                    touchPos.y <= 500 + (float) camera.position.y) {
                money -= magnetLevel * 150 + 150;
                ++magnetLevel;
                if (soundOn) moneySpendSound.play();
                if (vibrationOn) Gdx.input.vibrate(100);
                boxParticles.setPosition(touchPos.x, touchPos.y);
                boxParticles.reset();
            }

            // Each double level costs doubleLevel * 100 + 100, which is 600 at the starting level
            // 5. Levels stop at 30.
            if (doubleLevel < 30 && Math.abs(dragStart.x - touchPos.x) < 20 &&
                    money >= doubleLevel * 100 + 100 &&
                    touchPos.x > 290 && touchPos.x < 540 &&
                    touchPos.y >= 250 + (float) camera.position.y &&
                    touchPos.y <= 500 + (float) camera.position.y) {
                money -= doubleLevel * 100 + 100;
                ++doubleLevel;
                if (soundOn) moneySpendSound.play();
                if (vibrationOn) Gdx.input.vibrate(100);
                boxParticles.setPosition(touchPos.x, touchPos.y);
                boxParticles.reset();
            }

            // Hourglass levels use the same price rule as double and also stop at 30. The value
            // becomes sandwatchTimer's starting seconds.
            if (slowLevel < 30 && Math.abs(dragStart.x - touchPos.x) < 20 &&
                    money >= slowLevel * 100 + 100 &&
                    touchPos.x > 40 && touchPos.x < 290 &&
                    touchPos.y >= 250 + (float) camera.position.y &&
                    touchPos.y <= 500 + (float) camera.position.y) {
                money -= slowLevel * 100 + 100;
                ++slowLevel;
                if (soundOn) moneySpendSound.play();
                if (vibrationOn) Gdx.input.vibrate(100);
                boxParticles.setPosition(touchPos.x, touchPos.y);
                boxParticles.reset();
            }

            // Saves on every frame without a touch, so purchases and the granted coins are stored
            // right away.
            savePreferences();
            dragStart.x = -1;
        }

        // The grid moves 10 units per frame and stops on the next multiple of 250 measured from
        // 40, so one swipe slides one column in 25 frames. Clamping at either end also lands on a
        // boundary, because 40 and -2460 are 2500 apart.
        if (scrollSpeed != 0) {
            scrollX += scrollSpeed;
            if (scrollX > 40) scrollX = 40;
            if (scrollX < -2460) scrollX = -2460;
            if ((scrollX - 40) % 250 == 0) scrollSpeed = 0.0f;
        }

        batch.begin();
        drawCoins();

        // Skin i sits in column i / 3 and row i % 3 of 250-unit cells, shifted by scrollX. Two
        // body segments and a head are stacked in each cell, centred using the texture sizes.
        for (int i = 0; i < 42; i++) {
            float blockX = scrollX + 4 + i / 3 * 250;
            float blockY = (float) camera.position.y - 50 - i % 3 * 250 - (headTextures[i].getRegionHeight() - bodyTextures[i].getRegionHeight()) / 2;

            batch.draw(bodyTextures[i], blockX + (250 - bodyTextures[i].getRegionWidth()) / 2, blockY + (250 - bodyTextures[i].getRegionHeight()) / 2);
            batch.draw(bodyTextures[i], blockX + (250 - bodyTextures[i].getRegionWidth()) / 2,
                    blockY + (250 - bodyTextures[i].getRegionHeight()) / 2 - bodyTextures[i].getRegionHeight());
            batch.draw(headTextures[i], blockX + (250 - headTextures[i].getRegionWidth()) / 2,
                    blockY + (250 - bodyTextures[i].getRegionHeight()) / 2 + bodyTextures[i].getRegionHeight());

            float bgY = (float) camera.position.y - 50 - i % 3 * 250;
            // An owned skin gets frame 23, or frame 18 when it is the selected one. A locked skin
            // gets frame 17 with its remaining price drawn by drawNumber type 1.
            if (skinPrices[i] == 0) {
                batch.draw(i == serpentIndex ? tileTextures[18] : tileTextures[23], blockX, bgY, 250, 250);
            } else {
                batch.draw(tileTextures[17], blockX, bgY, 250, 250);
            }

            if (skinPrices[i] > 0) {
                drawNumber(1, 190, skinPrices[i], blockX, bgY + 20, 32, 48);
            }
        }

        // Upper-row panels are laid out from camera y + 360 and lower-row panels from camera y +
        // 70. These offsets line up with the purchase rectangles tested above, so moving a panel
        // means moving its tap rectangle as well.
        float contentY = (float) camera.position.y + 360;
        batch.draw(tileTextures[23], 40, contentY + 195, 250, 285);
        batch.draw((language == 1 ? tileTextures[20] : (language == 2 ? tileTextures[48] : (language == 3 ? tileTextures[33] : language == 4 ? tileTextures[49] : tileTextures[50]))), 68, contentY + 395);
        batch.draw(tileTextures[17], 40, contentY + 200, 250, 110);

        // Below the cap, the panel shows the current count, its price and a step label made of
        // glyph 10 followed by a 1. At the cap it shows only the count, centred in a wider 150.
        if (canCount < 30) {
            drawNumber(0, 150 - 60, canCount, 90, contentY + 320, 45, 63);
            drawNumber(1, 190, 50 + 50 * canCount, 40, contentY + 200, 32, 48);
            batch.draw(digitTextures[10], 182, contentY + 328, 32, 48);
            batch.draw(digitTextures[1], 182 + 30, contentY + 328, 32, 48);
        } else {
            drawNumber(0, 150, canCount, 90, contentY + 320, 45, 63);
        }

        batch.draw(tileTextures[37], 390, contentY + 250);
        contentY = (float) camera.position.y + 360;
        batch.draw(tileTextures[23], 790, contentY + 195, 250, 285);
        batch.draw((language == 1 ? tileTextures[21] : (language == 2 ? tileTextures[51] : (language == 3 ? tileTextures[34] : (language == 4 ? tileTextures[52] : tileTextures[53])))), 820, contentY + 395, 190, 66);
        batch.draw(tileTextures[17], 790, contentY + 200, 250, 110);

        // The step label here shows the digit 5, matching the 5 each purchase adds. It moves 20
        // right once maxCan has three digits.
        if (maxCan < 995) {
            drawNumber(0, 135, maxCan, 815, contentY + 320, 45, 63);
            drawNumber(1, 190, maxCan * 10 + 50, 790, contentY + 200, 32, 48);
            batch.draw(digitTextures[10], 932 + (maxCan >= 100 ? 20 : 0), contentY + 328, 32, 48);
            batch.draw(digitTextures[5], 962 + (maxCan >= 100 ? 20 : 0), contentY + 328, 32, 48);
        } else {
            drawNumber(0, 200, maxCan, 815, contentY + 320, 45, 63);
        }

        contentY = (float) camera.position.y + 70;
        batch.draw(tileTextures[23], 790, contentY + 180, 250, 300);
        batch.draw(tileTextures[2], 830, contentY + 375, 85, 85);
        // The star turns at 50 degrees per second. libGDX counts rotation counterclockwise, so the
        // negative angle spins it clockwise.
        batch.draw(tileTextures[22], 835, contentY + 380, 38, 38, 75, 75, 1, 1, 50 * (-time));
        batch.draw((language == 1 ? tileTextures[25] : (language == 2 ? tileTextures[45] : (language == 3 ? tileTextures[36] : language == 4 ? tileTextures[46] : tileTextures[47]))), 920, contentY + 406);
        // The level is shown with up to two digits. From 10 up, the tens digit goes at 825 and the
        // units move 20 right.
        batch.draw(digitTextures[superLevel % 10], 850 + (superLevel > 9 ? 20 : 0), contentY + 305, 45, 63);

        if (superLevel > 9) {
            batch.draw(digitTextures[(superLevel / 10) % 10], 825, contentY + 305, 45, 63);
        }

        // The unit label follows the digits. At the maximum level no price row is drawn, and the
        // label moves left to 130.
        batch.draw(language == 1 || language == 2 || language == 5 ? tileTextures[26] : (language == 3 ? tileTextures[35] : tileTextures[44]), 790 + (superLevel < 15 ? 160 + (superLevel > 9 ? 20 : 0) : 130), contentY + 325);
        batch.draw(tileTextures[17], 790, contentY + 185, 250, 110);

        // The price matches the cost charged by the tap test for this panel: 150 + 150 *
        // superLevel.
        if (superLevel < 15) {
            drawNumber(1, 190, 150 + 150 * superLevel, 790, contentY + 185, 32, 48);
            batch.draw(digitTextures[10], 898 + (superLevel > 9 ? 20 : 0), contentY + 312, 32, 48);
            batch.draw(digitTextures[1], 922 + (superLevel > 9 ? 20 : 0), contentY + 312, 32, 48);
        }

        contentY = (float) camera.position.y + 70;
        batch.draw(tileTextures[23], 540, contentY + 180, 250, 300);
        batch.draw(tileTextures[13], 540 + 37, contentY + 372, 46, 46, 91, 91, 1, 1, 50 * (-time));
        batch.draw(tileTextures[15], 604, contentY + 385);
        batch.draw((language == 1 ? tileTextures[25] : (language == 2 ? tileTextures[45] : (language == 3 ? tileTextures[36] : language == 4 ? tileTextures[46] : tileTextures[47]))), 670, contentY + 406);
        batch.draw(digitTextures[magnetLevel % 10], 540 + 60 + (magnetLevel > 9 ? 20 : 0), contentY + 305, 45, 63);

        if (magnetLevel > 9) {
            batch.draw(digitTextures[(magnetLevel / 10) % 10], 575, contentY + 305, 45, 63);
        }

        batch.draw(language == 1 || language == 2 || language == 5 ? tileTextures[26] : (language == 3 ? tileTextures[35] : tileTextures[44]), 540 + (magnetLevel < 20 ? 160 + (magnetLevel > 9 ? 20 : 0) : 130), contentY + 325);
        batch.draw(tileTextures[17], 540, contentY + 185, 250, 110);

        if (magnetLevel < 20) {
            drawNumber(1, 190, 150 + 150 * magnetLevel, 540, contentY + 185, 32, 48);
            batch.draw(digitTextures[10], 648 + (magnetLevel > 9 ? 20 : 0), contentY + 312, 32, 48);
            batch.draw(digitTextures[1], 672 + (magnetLevel > 9 ? 20 : 0), contentY + 312, 32, 48);
        }

        contentY = (float) camera.position.y + 70;
        batch.draw(tileTextures[23], 290, contentY + 180, 250, 300);
        batch.draw(tileTextures[13], 290 + 37, contentY + 372, 46, 46, 91, 91, 1, 1, 50 * (-time));
        batch.draw(tileTextures[14], 290 + 53, contentY + 399);
        batch.draw((language == 1 ? tileTextures[25] : (language == 2 ? tileTextures[45] : (language == 3 ? tileTextures[36] : language == 4 ? tileTextures[46] : tileTextures[47]))), 420, contentY + 406);
        batch.draw(digitTextures[doubleLevel % 10], 290 + 60 + (doubleLevel > 9 ? 20 : 0), contentY + 305, 45, 63);

        if (doubleLevel > 9) {
            batch.draw(digitTextures[(doubleLevel / 10) % 10], 325, contentY + 305, 45, 63);
        }

        batch.draw(language == 1 || language == 2 || language == 5 ? tileTextures[26] : (language == 3 ? tileTextures[35] : tileTextures[44]), 290 + (doubleLevel < 30 ? 160 + (doubleLevel > 9 ? 20 : 0) : 130), contentY + 325);
        batch.draw(tileTextures[17], 290, contentY + 185, 250, 110);

        if (doubleLevel < 30) {
            drawNumber(1, 190, 100 + 100 * doubleLevel, 290, contentY + 185, 32, 48);
            batch.draw(digitTextures[10], 398 + (doubleLevel > 9 ? 20 : 0), contentY + 312, 32, 48);
            batch.draw(digitTextures[1], 422 + (doubleLevel > 9 ? 20 : 0), contentY + 312, 32, 48);
        }

        contentY = (float) camera.position.y + 70;
        batch.draw(tileTextures[23], 40, contentY + 180, 250, 300);
        batch.draw(tileTextures[13], 40 + 37, contentY + 372, 46, 46, 91, 91, 1, 1, 50 * (-time));
        batch.draw(tileTextures[16], 103, contentY + 385);
        batch.draw((language == 1 ? tileTextures[25] : (language == 2 ? tileTextures[45] : (language == 3 ? tileTextures[36] : language == 4 ? tileTextures[46] : tileTextures[47]))), 170, contentY + 406);
        batch.draw(digitTextures[slowLevel % 10], 40 + 60 + (slowLevel > 9 ? 20 : 0), contentY + 305, 45, 63);

        if (slowLevel > 9) {
            batch.draw(digitTextures[(slowLevel / 10) % 10], 75, contentY + 305, 45, 63);
        }

        batch.draw(language == 1 || language == 2 || language == 5 ? tileTextures[26] : (language == 3 ? tileTextures[35] : tileTextures[44]), 40 + (slowLevel < 30 ? 160 + (slowLevel > 9 ? 20 : 0) : 130), contentY + 325);
        batch.draw(tileTextures[17], 40, contentY + 185, 250, 110);

        if (slowLevel < 30) {
            drawNumber(1, 190, 100 + 100 * slowLevel, 40, contentY + 185, 32, 48);
            batch.draw(digitTextures[10], 148 + (slowLevel > 9 ? 20 : 0), contentY + 312, 32, 48);
            batch.draw(digitTextures[1], 172 + (slowLevel > 9 ? 20 : 0), contentY + 312, 32, 48);
        }

        batch.draw(tileTextures[24], 360, camera.position.y - 710, 565, 91);
        batch.end();
    }

    /**
     * Draws the bottom-left back button in its own batch pass, so callers must call it with the
     * batch closed. A touch that lands inside the 180-unit square on that frame calls handleBack.
     */
    private void drawBackButton() {
        // Triangle wave from 0 to 1.5 and back over 3 seconds. It grows the button background by
        // up to 30 units about its centre.
        float breathe = time % 3.0f < 1.5f ? time % 1.5f : 1.5f - time % 1.5f;

        batch.begin();
        batch.draw(tileTextures[67], 25 - breathe * 20 / 2, camera.position.y - 765 - breathe * 20 / 2, 180 + breathe * 20, 180 + breathe * 20);
        batch.draw(tileTextures[65], 65, camera.position.y - 710);
        batch.end();

        if (Gdx.input.justTouched() && touchPos.x > 25 && touchPos.x < 205 &&
                touchPos.y > camera.position.y - 760 && touchPos.y < camera.position.y - 580) {
            handleBack();
        }
    }

    /**
     * Moves one step back through the screens. Exit quits the process if it has been shown for
     * more than a second. Login moves to Exit and restarts the clock. GoOn ends the run. Any other
     * state returns to Login, and coming from Pause also counts toward callback action 3 on every
     * second such return. It is called from the back button, the Back, Backspace and Backslash
     * keys, and after a language is picked.
     */
    private void handleBack() {
        if (soundOn) tickSound.play(0.8f);
        if (vibrationOn) Gdx.input.vibrate(80);

        if (state == PlayType.Exit) {
            if (time > 1.0f) {
                System.exit(0);
            }
        } else if (state == PlayType.Login) {
            state = PlayType.Exit;
            time = 0.0f;
        } else if (state == PlayType.GoOn) {
            endGame();
        } else if (state != PlayType.Exit) {
            if (state == PlayType.Pause) {
                pauseCount++;
                if (pauseCount % 2 == 0) {
                    callback.onAction(3);
                }
            }
            state = PlayType.Login;
        }

        // Clears the revive countdown on every path, so render stops counting it down and cannot
        // end the game later.
        goOnCountdown = -1;
    }

    /**
     * Runs the title screen. It pins the camera, lets drawMenuButtons handle the shared buttons,
     * then handles the rate button and the language badge, and draws the title, badge, best score
     * and decorations. The rate button shows an interstitial ad for the first two taps and the
     * rate dialog afterwards.
     */
    private void updateLogin() {
        // Play moves camera.position.y with the head, while menu layouts assume the start
        // position, so the camera is put back every frame.
        camera.position.set(540.0f, 960.0f, 0.0f);

        float breathe = time % 3.0f < 1.5f ? time % 1.5f : 1.5f - time % 1.5f;

        // drawMenuButtons opens and closes its own batch and ShapeRenderer passes, so it must run
        // before this method's batch.begin.
        drawMenuButtons();

        if (Gdx.input.justTouched()) {
            if (touchPos.x > 837.0f && touchPos.x < 1037.0f &&
                    touchPos.y < 55 + (float) camera.position.y &&
                    touchPos.y > (float) camera.position.y - 145) {
                if (vibrationOn) Gdx.input.vibrate(80);
                if (soundOn) tickSound.play(0.8f);

                if (rateCount < 2) {
                    callback.showInterstitialAd();
                    rateCount++;
                    savePreferences();
                } else {
                    callback.showRateDialog();
                }
            }

            if (touchPos.x > 30 && touchPos.x < 260 &&
                    touchPos.y > (float) camera.position.y - 65 &&
                    touchPos.y < 60 + (float) camera.position.y) {
                if (vibrationOn) Gdx.input.vibrate(80);
                if (soundOn) tickSound.play(0.8f);
                if (language == 3) {
                }
            }

            // The badge's tap area is the badge size padded by 20 units on each side. Its position
            // matches the draw call below: centred on 1080, then shifted 360 right.
            if (touchPos.x > (1080 - tileTextures[39].getRegionWidth()) / 2 - 20 + 360 &&
                    touchPos.x < (1080 - tileTextures[39].getRegionWidth()) / 2 + 20 + 360 +
                            tileTextures[39].getRegionWidth() &&
                    touchPos.y > 760 + (float) camera.position.y &&
                    touchPos.y < 800 + (float) camera.position.y + tileTextures[39].getRegionHeight()) {
                state = PlayType.SelectLanguage;
                // The lock stops the tap that opened the language list from also choosing a
                // language on the next frame.
                touchLocked = true;
                if (vibrationOn) Gdx.input.vibrate(80);
                if (soundOn) tickSound.play(0.8f);
            }
        }

        batch.begin();
        batch.draw(tileTextures[67], 845 - breathe * 20 / 2, (float) camera.position.y - 160 - breathe * 20 / 2, 200 + breathe * 20, 200 + breathe * 20);

        if (rateCount < 2) {
            batch.draw(tileTextures[63], 852 - breathe * 5, (float) camera.position.y - 80 - breathe * 5, 50 + breathe * 10, 50 + breathe * 10);
            batch.draw(tileTextures[63], 976 - breathe * 5, (float) camera.position.y - 80 - breathe * 5, 50 + breathe * 10, 50 + breathe * 10);
            batch.draw(tileTextures[63], 877 - breathe * 5, (float) camera.position.y - 70 - breathe * 5, 60 + breathe * 10, 50 + breathe * 10);
            batch.draw(tileTextures[63], 946 - breathe * 5, (float) camera.position.y - 70 - breathe * 5, 60 + breathe * 10, 50 + breathe * 10);
            batch.draw(tileTextures[63], 903 - breathe * 5, (float) camera.position.y - 60 - breathe * 5, 72 + breathe * 10, 72 + breathe * 10);
        } else {
            batch.draw(tileTextures[38], 850 - breathe * 5, (float) camera.position.y - 112 - breathe * 5, 176.25f + breathe * 10, 135 + breathe * 10);
        }

        batch.draw(tileTextures[27], 250 - 20 * breathe / 2, 350 + (float) camera.position.y - breathe * 10 / 2, 579 + 20 * breathe, 363 + breathe * 10);
        // tileTextures[language + 38] maps languages 1 to 5 to slots 39 to 43. The badge grows
        // with breathe about its centre.
        batch.draw(tileTextures[language + 38], (1080 - tileTextures[39].getRegionWidth()) / 2 - 13 * breathe + 360, 780 + (float) camera.position.y - 3 * breathe, 1 * tileTextures[39].getRegionWidth() + 26 * breathe, 1 * tileTextures[39].getRegionHeight() + 6 * breathe);
        batch.draw(tileTextures[28], 962, 843 + (float) camera.position.y, 130, 130);

        // The best score is right-aligned at x 975 at 0.8 scale. The units and tens digits are
        // always drawn, so a best of 5 shows as 05.
        batch.draw(digitTextures[bestScore % 10], 975 - digitTextures[0].getRegionWidth() * 0.8f, 880 + (float) camera.position.y, digitTextures[0].getRegionWidth() * 0.8f, digitTextures[0].getRegionHeight() * 0.8f);
        batch.draw(digitTextures[(bestScore / 10) % 10], 975 - 2 * 0.8f * digitTextures[0].getRegionWidth(), 880 + (float) camera.position.y, digitTextures[0].getRegionWidth() * 0.8f, digitTextures[0].getRegionHeight() * 0.8f);

        if (bestScore >= 100) {
            batch.draw(digitTextures[(bestScore / 100) % 10], 975 - 3 * 0.8f * digitTextures[0].getRegionWidth(), 880 + (float) camera.position.y, digitTextures[0].getRegionWidth() * 0.8f, digitTextures[0].getRegionHeight() * 0.8f);
        }
        if (bestScore >= 1000) {
            batch.draw(digitTextures[(bestScore / 1000) % 10], 975 - 4 * 0.8f * digitTextures[0].getRegionWidth(), 880 + (float) camera.position.y, digitTextures[0].getRegionWidth() * 0.8f, digitTextures[0].getRegionHeight() * 0.8f);
        }
        if (bestScore >= 10000) {
            batch.draw(digitTextures[(bestScore / 10000) % 10], 975 - 5 * 0.8f * digitTextures[0].getRegionWidth(), 880 + (float) camera.position.y, digitTextures[0].getRegionWidth() * 0.8f, digitTextures[0].getRegionHeight() * 0.8f);
        }
        if (bestScore >= 100000) {
            batch.draw(digitTextures[(bestScore / 100000) % 10], 975 - 6 * 0.8f * digitTextures[0].getRegionWidth(), 880 + (float) camera.position.y, digitTextures[0].getRegionWidth() * 0.8f, digitTextures[0].getRegionHeight() * 0.8f);
        }
        if (bestScore >= 1000000) {
            batch.draw(digitTextures[(bestScore / 1000000) % 10], 975 - 7 * 0.8f * digitTextures[0].getRegionWidth(), 880 + (float) camera.position.y, digitTextures[0].getRegionWidth() * 0.8f, digitTextures[0].getRegionHeight() * 0.8f);
        }

        batch.draw(tileTextures[69], 0, camera.position.y - 190, 367 + 20 * breathe, 294 + breathe * 10);
        batch.draw(tileTextures[71], 825, camera.position.y + 190, 255 + 20 * breathe, 197 + breathe * 10);
        batch.end();
    }

    /**
     * Writes every persisted value to the snakecrush preferences and flushes. create reads the
     * same keys back with defaults, so renaming a key here requires the same change there. Skin
     * prices go under y0 to y41, while create reads only y1 to y41 and keeps skin 0 free.
     */
    private void savePreferences() {
        prefs = Gdx.app.getPreferences("snakecrush");
        prefs.putInteger("intLan", language);
        prefs.putInteger("intRank", bestScore);
        prefs.putInteger("intMoney", money);
        prefs.putInteger("intSerpent", serpentIndex);
        prefs.putInteger("intCan", canCount);
        prefs.putInteger("intMaxCan", maxCan);
        prefs.putInteger("intGirl", doubleLevel);
        prefs.putInteger("intBoy", magnetLevel);
        prefs.putInteger("intSuper", superLevel);
        prefs.putInteger("intSlow", slowLevel);
        prefs.putInteger("intRate", rateCount);
        prefs.putBoolean("bMusicIsOpen", musicOn);
        prefs.putBoolean("bSoundIsOpen", soundOn);
        prefs.putBoolean("bVibrationsIsOpen", vibrationOn);
        prefs.putInteger("intCounterMoney", coinCounter);

        for (int i = 0; i < 42; i++) {
            prefs.putInteger("y" + i, skinPrices[i]);
        }

        prefs.flush();
    }

    /**
     * Runs one frame of the play field for Game, GameOver, GoOn and Pause. In Game only, it
     * updates speed and timers. It then steers the head, draws and collides every block, draws the
     * body along the trail and the HUD, and advances the snake or settles a pending hit. Last, it
     * extends the trail, spawns a row when the head enters one, and draws the overlay for the
     * current state. Collisions and climbing need state Game, so the other states show a frozen
     * field.
     */
    private void updateGame() {
        // The base speed starts at 7 and rises by one for every 21600 units climbed, which is
        // every 100 rows of 216. The cast truncates toward zero, so the start at -1944 also gives
        // 7.
        int gameSpeed = ((int) (serpentPos.y / 21600.0f)) + 7;
        // Triangle wave from 0 to 1 and back over 2 seconds. It drives the hand hint and the
        // special box marker.
        float wave = time % 2.0f < 1.0f ? time % 1.0f : 1.0f - time % 1.0f;

        if (state == PlayType.Game) {
            if (sandwatchTimer > 0) {
                // The hourglass halves speed but never below 5: a base speed under 10 gives 5, and
                // 14 gives 7.
                speed = gameSpeed < 10 ? 5 : gameSpeed / 2;
                sandwatchTimer -= Gdx.graphics.getDeltaTime();
            } else {
                speed = gameSpeed;
            }
            if (slowdownTimer > 0) {
                speed = (int) (speed - slowdownTimer / 10.0f);
                slowdownTimer -= Gdx.graphics.getDeltaTime();
            }
            // Speed is capped at 15. It is also forced to 15 during super mode above 0.4 seconds
            // and for the opening climb from -1944 up to -200, which overrides the start-of-run
            // slowdown until then.
            if (speed > 15 || superTimer > 0.4 || serpentPos.y < -200) {
                speed = 15;
            }
            if (superTimer <= 0.4 && superTimer > 0) {
                speed = 5;
            }

            if (magnetTimer > 0) magnetTimer -= Gdx.graphics.getDeltaTime();
            if (doubleTimer > 0) doubleTimer -= Gdx.graphics.getDeltaTime();
            if (superTimer > 0) superTimer -= Gdx.graphics.getDeltaTime();
            // Clamps the timer so that after expiry the later superTimer <= 0 tests hold, instead
            // of seeing a small negative leftover.
            if (superTimer < 0) superTimer = 0;
            if (bonusTimer > 0) bonusTimer -= Gdx.graphics.getDeltaTime();
        }

        if (Gdx.input.isTouched()) {
            if (dragStart.y < 1) {
                dragStart.y = touchPos.y;
            }
            if (dragStart.x < 1) {
                dragStart.x = touchPos.x;
                dragStartSerpentX = serpentPos.x;
            }
            // The steering target is the head's x at drag start plus 1.2 times the finger's
            // sideways travel.
            float offset = dragStartSerpentX + 1.2f * (touchPos.x - dragStart.x);

            if (state == PlayType.Game && serpentPos.x >= 5 && serpentPos.x <= 1075 - bodyTextures[serpentIndex].getRegionWidth()) {
                // The head closes on the target by 5 per frame, by 10 once it is 10 away, and by
                // 30 once it is 30 away. From 500 with the finger moved 100 right, the target is
                // 620 and the first frame moves the head to 530.
                if (serpentPos.x < offset && !headRect.overlaps(sideRect)) {
                    serpentPos.x += 5.0f;
                    if (offset - serpentPos.x >= 10) serpentPos.x += 5.0f;
                    if (offset - serpentPos.x >= 30) serpentPos.x += 20.0f;
                }
                if (serpentPos.x > offset && !headRect.overlaps(sideRect)) {
                    serpentPos.x -= 5.0f;
                    if (serpentPos.x - offset >= 10) serpentPos.x -= 5.0f;
                    if (serpentPos.x - offset >= 30) serpentPos.x -= 20.0f;
                }
            }
        } else {
            dragStart.set(0, 0, 0);
            dragStartSerpentX = 0;
        }

        // Keeps the head between 5 and 1075 minus the body width. Steering is only blocked at
        // these edges, so this clamp corrects overshoot.
        if (serpentPos.x > 1075 - bodyTextures[serpentIndex].getRegionWidth()) {
            serpentPos.x = 1075 - bodyTextures[serpentIndex].getRegionWidth();
        }
        if (serpentPos.x < 5) {
            serpentPos.x = 5.0f;
        }

        batch.begin();

        // Blocks are drawn and tested in spawn order, each type in its own branch. A consumed
        // pickup or box stays in the list with a count of 0 or less until it falls 14 rows behind.
        for (Block block : blocks) {
            // Length pickup drawn at its cell centre plus its pull offsets. While the magnet runs,
            // or once it has started moving, it steps toward the head at trail[0] by 5, or by 25
            // while more than 30 away, on each axis when within 210 vertically. Once an offset is
            // nonzero it keeps following after the magnet ends.
            if (block.type == 4 && block.count > 0) {
                float targetX = block.column * 216 + block.offsetX + (216 - bodyTextures[serpentIndex].getRegionWidth()) / 2;
                float targetY = block.row * 216 + block.offsetY + (216 - bodyTextures[serpentIndex].getRegionHeight() - digitTextures[0].getRegionHeight() / 2) / 2;

                if (magnetTimer > 0 || block.offsetX != 0 || block.offsetY != 0) {
                    if (Math.abs(targetY - trail[0][1]) < 210) {
                        if (targetX != trail[0][0]) {
                            // Dividing the difference by its absolute value gives -1 or 1, which
                            // sets the direction of the step. The target-not-equal test guards
                            // against dividing zero by zero.
                            block.offsetX += (5 + (Math.abs(trail[0][0] - targetX) > 30 ? 20 : 0)) * ((trail[0][0] - targetX) / Math.abs(trail[0][0] - targetX));
                        }
                        if (targetY != trail[0][1]) {
                            block.offsetY += (5 + (Math.abs(trail[0][1] - targetY) > 30 ? 20 : 0)) * ((trail[0][1] - targetY) / Math.abs(trail[0][1] - targetY));
                        }
                    }
                }

                batch.draw(bodyTextures[serpentIndex], targetX, targetY, bodyTextures[serpentIndex].getRegionWidth() / 2, bodyTextures[serpentIndex].getRegionHeight() / 2, bodyTextures[serpentIndex].getRegionWidth(), bodyTextures[serpentIndex].getRegionHeight(), 1, 1, 50 * (-time));
                // The amount is drawn at half size above the pickup. Spawned amounts are 1 to 5,
                // so one glyph covers every value.
                batch.draw(digitTextures[block.count], block.column * 216 + block.offsetX + (216 - digitTextures[block.count].getRegionWidth() / 2) / 2, 2 + block.row * 216 + block.offsetY + (216 - bodyTextures[serpentIndex].getRegionHeight() - digitTextures[0].getRegionHeight() / 2) / 2 + bodyTextures[serpentIndex].getRegionHeight(), digitTextures[block.count].getRegionWidth() / 2, digitTextures[block.count].getRegionHeight() / 2);

                blockRect.set(targetX, targetY, bodyTextures[serpentIndex].getRegionWidth(), bodyTextures[serpentIndex].getRegionHeight());
                if (headRect.overlaps(blockRect) && state == PlayType.Game) {
                    if (soundOn) queueSound.play();
                    if (vibrationOn) Gdx.input.vibrate(20);

                    queueParticles.setPosition(20 + targetX, 20 + targetY);
                    queueParticles.reset();
                    // Adds the amount but stops at maxCan: length 48 with amount 5 and cap 50
                    // gives 50. Reaching the cap also starts the 4-second bonus flash.
                    snakeLength = snakeLength + block.count > maxCan ? maxCan : snakeLength + block.count;
                    if (snakeLength >= maxCan) {
                        bonusTimer = 4.0f;
                    }
                    // A count of 0 hides the pickup and stops it from being collected again.
                    block.count = 0;
                }
            }

            if (block.type == 5 && block.count > 0) {
                // The coin's width pulses between 14 and 100. Its x moves right by half the width
                // lost, so the coin stays centred in its 100-unit box.
                float coinX = block.column * 216 + (58 + block.offsetX) + (time % 2.0f < 1.0f ? (86.0f - (14.0f + 86.0f * (time % 1.0f))) / 2.0f : (86.0f - (14.0f + 86.0f * (1.0f - time % 1.0f))) / 2.0f);
                float coinY = (58 + block.offsetY) + block.row * 216;

                if (magnetTimer > 0 || block.offsetX != 0 || block.offsetY != 0) {
                    if (Math.abs(coinY - trail[0][1]) < 210) {
                        if (coinX != trail[0][0]) {
                            block.offsetX += (5 + (Math.abs(trail[0][0] - coinX) > 30 ? 20 : 0)) * ((trail[0][0] - coinX) / Math.abs(trail[0][0] - coinX));
                        }
                        if (coinY != trail[0][1]) {
                            block.offsetY += (5 + (Math.abs(trail[0][1] - coinY) > 30 ? 20 : 0)) * ((trail[0][1] - coinY) / Math.abs(trail[0][1] - coinY));
                        }
                    }
                }

                float coinWidth = time % 2.0f < 1.0f ? 14.0f + 86.0f * (time % 1.0f) : 14.0f + 86.0f * (1.0f - time % 1.0f);

                batch.draw(time % 4.0f < 2.0f ? tileTextures[7] : tileTextures[8], coinX, coinY, coinWidth, 100);
                blockRect.set(coinX, coinY, 100, 100);

                if (headRect.overlaps(blockRect) && state == PlayType.Game) {
                    if (soundOn) moneySound.play(0.8f);
                    if (vibrationOn) Gdx.input.vibrate(20);

                    moneyParticles.setPosition(50 + coinX, 50 + coinY);
                    moneyParticles.reset();
                    ++money;
                    // Reaching exactly 100 coins turns the shop hint on.
                    if (money == 100) {
                        hintVisible = true;
                    }
                    block.count = 0;
                    // Each collected coin is saved right away.
                    savePreferences();
                }
            }

            // A one-row wall in the middle of its column. Its collision strip is 44 wide starting
            // at column * 216 + 86. A head that touches it is pushed to the side its x was on:
            // right of the strip's left edge goes to the right, otherwise to the left with a
            // 2-unit gap.
            if (block.type == 2) {
                batch.draw(tileTextures[6], block.column * 216 + (216 - tileTextures[6].getRegionWidth()) / 2, block.row * 216, 40, 216);
                sideRect.set(block.column * 216 + 86, block.row * 216, 44, 216);

                if (headRect.overlaps(sideRect) && state == PlayType.Game) {
                    if (vibrationOn) Gdx.input.vibrate(10);

                    if (serpentPos.x > sideRect.getX()) {
                        serpentPos.x = sideRect.getX() + sideRect.getWidth();
                    }
                    if (serpentPos.x <= sideRect.getX()) {
                        serpentPos.x = sideRect.getX() - bodyTextures[serpentIndex].getRegionWidth() - 2;
                    }
                }
            }

            // The same as the one-row wall, except that the sprite and collision strip are 432
            // tall and cover two rows.
            if (block.type == 3) {
                batch.draw(tileTextures[6], block.column * 216 + (216 - tileTextures[6].getRegionWidth()) / 2, block.row * 216, 40, 432);
                sideRect.set(block.column * 216 + 86, block.row * 216, 44, 432);

                if (headRect.overlaps(sideRect) && state == PlayType.Game) {
                    if (vibrationOn) Gdx.input.vibrate(10);

                    if (serpentPos.x > sideRect.getX()) {
                        serpentPos.x = sideRect.getX() + sideRect.getWidth();
                    }
                    if (serpentPos.x <= sideRect.getX()) {
                        serpentPos.x = sideRect.getX() - bodyTextures[serpentIndex].getRegionWidth() - 2;
                    }
                }
            }

            // headRect is refreshed here from the head position, with height equal to the head
            // texture height minus 4. Pickups and walls later in the list reuse this value.
            if (block.type == 1 && block.count > 0) {
                headRect.set(serpentPos.x, serpentPos.y, bodyTextures[serpentIndex].getRegionWidth(), headTextures[serpentIndex].getRegionHeight() - 4);
                cellRect.set(block.column * 216, block.row * 216, 216, 216);

                int shakeOffset = 0;
                // During a pending hit, the box being touched is drawn 10 to 25 units higher each
                // frame, which makes it shake.
                if (hitPending && headRect.overlaps(cellRect) && state == PlayType.Game) {
                    shakeOffset = MathUtils.random(15) + 10;
                }

                // The box texture is chosen from the tens of its health: 1 to 9 uses
                // tileTextures[0] and 20 to 29 uses tileTextures[2]. Spawned health is capped at
                // 49, which keeps the index between 0 and 4.
                batch.draw(tileTextures[block.count / 10], block.column * 216, block.row * 216 + shakeOffset, 216, 216);

                // The special marker, a rotating star and a label, is drawn only outside super
                // mode. Special boxes also move their digits 12 up to make room for it.
                if (block.special == 1 && superTimer <= 0) {
                    batch.draw(tileTextures[22], block.column * 216 + (216 - tileTextures[22].getRegionWidth()) / 2, block.row * 216 + 14 + shakeOffset, tileTextures[22].getRegionWidth() / 2, tileTextures[22].getRegionWidth() / 2, tileTextures[22].getRegionWidth(), tileTextures[22].getRegionWidth(), 1, 1, 40 * (-time));
                    batch.draw(tileTextures[60], block.column * 216 + 32 + 20 * wave, block.row * 216 + 160 + shakeOffset + 4 * wave, 154 - 40 * wave, 31 - 8 * wave);
                }

                if (block.count > 9) {
                    batch.draw(digitTextures[block.count / 10], block.column * 216 + 54, block.row * 216 + 75 + (block.special == 1 ? 12 : 0) + shakeOffset);
                }
                batch.draw(digitTextures[block.count % 10], block.count > 9 ? block.column * 216 + 106 : block.column * 216 + 80, block.row * 216 + 75 + (block.special == 1 ? 12 : 0) + shakeOffset);

                // A head whose top reaches more than 15 units into the box is taken as a side
                // contact and pushed out sideways. A shallower contact, from below, is a hit. A
                // hit needs no pending hit and a non-negative length, so at most one hit registers
                // per 0.07-second tick.
                if (headRect.overlaps(cellRect) && state == PlayType.Game) {
                    if (headRect.getY() + headRect.getHeight() - 15 > cellRect.getY()) {
                        if (headRect.getX() >= cellRect.getX()) {
                            serpentPos.x = cellRect.getX() + cellRect.getWidth();
                        }
                        if (headRect.getX() < cellRect.getX()) {
                            serpentPos.x = cellRect.getX() - bodyTextures[serpentIndex].getRegionWidth() - 2;
                        }
                    } else if (!hitPending && snakeLength >= 0) {
                        // In super mode the box breaks at once and its whole health is added to
                        // the score, with no body segment lost.
                        if (superTimer > 0) {
                            boxParticles.setPosition(108 + cellRect.getX(), 108 + cellRect.getY());
                            boxParticles.reset();
                            score += block.count;
                            block.count = 0;
                            if (soundOn) {
                                boxFireSound.play(0.9f);
                                if (MathUtils.random.nextInt(20) % 2 == 0) {
                                    comboSound.play(0.7f);
                                }
                            }
                            if (vibrationOn) Gdx.input.vibrate(120);
                        } else {
                            if (soundOn) boxCarpSound.play(0.15f);
                            if (vibrationOn) Gdx.input.vibrate(20);

                            // A normal hit takes one health and gives one point. With double
                            // active, a second one is taken while health remains, so a box of 5
                            // needs three hits.
                            ++score;
                            --block.count;

                            if (doubleTimer > 0 && block.count > 0) {
                                ++score;
                                --block.count;
                            }

                            // While the box still stands, the head's x is stored, which stops the
                            // trail from growing until the player moves.
                            if (block.count > 0) {
                                lastSerpentX = serpentPos.x;
                            } else if (block.count == 0) {
                                lastSerpentX = 0;
                                boxParticles.setPosition(108 + cellRect.getX(), 108 + cellRect.getY());
                                boxParticles.reset();
                                --block.count;
                                if (soundOn) {
                                    boxFireSound.play(0.9f);
                                    if (MathUtils.random.nextInt(20) % 2 == 0) {
                                        comboSound.play(0.7f);
                                    }
                                }
                                if (vibrationOn) Gdx.input.vibrate(120);
                                // Breaking a special box starts super mode for superLevel seconds.
                                if (block.special == 1) {
                                    if (soundOn) bonusSound.play(0.8f);
                                    superTimer = superLevel;
                                }
                            }

                            // Starts the 0.07-second tick that takes a body segment away in the
                            // hit section below.
                            lastHitTime = time;
                            hitPending = true;
                        }
                    }
                }
            }

            // Power-up kinds 1, 2 and 3 start the double, magnet and hourglass timers at their
            // levels. Icons are tileTextures[count + 13], that is 14 to 16, inside a ring turning
            // 90 degrees per second. While super runs, double and hourglass power-ups already on
            // the field vanish.
            if (block.type == 6) {
                if (superTimer > 0 && (block.count == 1 || block.count == 3)) {
                    block.count = 0;
                }

                if (block.count > 0) {
                    batch.draw(tileTextures[13], block.column * 216 + (216 - tileTextures[13].getRegionWidth()) / 2, block.row * 216 + (216 - tileTextures[13].getRegionHeight()) / 2, tileTextures[13].getRegionWidth() / 2, tileTextures[13].getRegionHeight() / 2, tileTextures[13].getRegionWidth(), tileTextures[13].getRegionHeight(), 1, 1, 90 * (-time));
                    batch.draw(tileTextures[block.count + 13], block.column * 216 + (216 - tileTextures[block.count + 13].getRegionWidth()) / 2, block.row * 216 + (216 - tileTextures[block.count + 13].getRegionHeight()) / 2);

                    blockRect.set(block.column * 216 + (216 - tileTextures[13].getRegionWidth()) / 2, block.row * 216 + (216 - tileTextures[13].getRegionHeight()) / 2, tileTextures[13].getRegionWidth(), tileTextures[13].getRegionHeight());
                    if (headRect.overlaps(blockRect) && state == PlayType.Game) {
                        if (soundOn) bonusSound.play(0.8f);
                        if (vibrationOn) Gdx.input.vibrate(20);

                        if (block.count == 1) {
                            doubleTimer = doubleLevel;
                        }
                        if (block.count == 2) {
                            magnetTimer = magnetLevel;
                        }
                        if (block.count == 3) {
                            sandwatchTimer = slowLevel;
                        }

                        queueParticles.setPosition(block.column * 216 + 108, block.row * 216 + 108);
                        queueParticles.reset();
                        block.count = 0;
                    }
                }
            }
        }

        // During super mode the body and head are drawn only while superTimer % 0.2 is under 0.13,
        // so they blink on for 65 percent of each 0.2 seconds.
        if (superTimer <= 0 || superTimer % 0.2f < 0.13f) {
            // Segment i uses trail index bodyWidth * i / 5. With a body 60 wide that is index 12 *
            // i, and 600 / 12 = 50 segments fit in the trail.
            int maxSegments = 600 / (bodyTextures[serpentIndex].getRegionWidth() / 5);
            // Draws snakeLength - 1 body segments below the head, capped by how many fit in the
            // trail.
            for (int i = 1; i < (snakeLength < maxSegments ? snakeLength : maxSegments); i++) {
                // During a pending hit each segment is offset by a random amount from -4 to 8,
                // which makes the body tremble.
                int jitter = hitPending ? MathUtils.random(12) - 4 : 0;
                batch.draw(bodyTextures[serpentIndex], trail[bodyTextures[serpentIndex].getRegionWidth() * i / 5][0] - jitter, trail[bodyTextures[serpentIndex].getRegionWidth() * i / 5][1] - jitter);

                if (superTimer > 0) {
                    // Stars on the segments shrink from the body width toward 12 as super runs
                    // out. With width 60, level 4 and 2 seconds left, 12 + 48 / 4 * 2 gives 36.
                    // Neighbouring segments spin in opposite directions.
                    float starSize = 12 + (bodyTextures[serpentIndex].getRegionWidth() - 12) / superLevel * superTimer;
                    batch.draw(tileTextures[22], trail[bodyTextures[serpentIndex].getRegionWidth() * i / 5][0] + (bodyTextures[serpentIndex].getRegionWidth() - starSize) / 2.0f,
                            trail[bodyTextures[serpentIndex].getRegionWidth() * i / 5][1] + (bodyTextures[serpentIndex].getRegionWidth() - starSize) / 2.0f,
                            starSize / 2.0f, starSize / 2.0f, starSize, starSize, 1, 1, 250 * time * (i % 2 == 0 ? -1 : 1));
                }
            }

            // The head is drawn at trail[0] and shifted left by half the width difference between
            // head and body, so it stays centred over the body.
            batch.draw(headTextures[serpentIndex], trail[0][0] - (headTextures[serpentIndex].getRegionWidth() - bodyTextures[serpentIndex].getRegionWidth()) / 2, trail[0][1]);

            // The label widens by 25 for each digit of snakeLength, up to three digits, so it
            // stays centred over the head.
            int labelWidth = (snakeLength >= 10 ? 25 : 0) + 25 + (snakeLength >= 100 ? 25 : 0);
            drawNumber(0, labelWidth, snakeLength, trail[0][0] - (labelWidth - bodyTextures[serpentIndex].getRegionWidth()) / 2, 2.0f + trail[0][1] + headTextures[serpentIndex].getRegionHeight(), 25, 35);

            if (doubleTimer > 0) {
                batch.draw(tileTextures[14], trail[0][0] - (labelWidth - bodyTextures[serpentIndex].getRegionWidth()) / 2 - tileTextures[14].getRegionWidth(), 1 + trail[0][1] + headTextures[serpentIndex].getRegionHeight());
            }
        }

        // The top bar is drawn at camera y + 860, or 110 lower while the bonus flash is in its
        // visible phase.
        batch.draw(tileTextures[5], 0, (float) camera.position.y + ((bonusTimer > 0 && time % 2 < 1.5 ? 750 : 860)), 1090, 300);

        if (state == PlayType.Game) {
            batch.draw(tileTextures[32], 0, (float) camera.position.y - 940, 200, 200);

            // The pause button in the bottom-left corner locks touch, so the same tap does not
            // also hit a button on the pause menu.
            if (Gdx.input.justTouched() && touchPos.x > 0 && touchPos.x < 200 &&
                    touchPos.y < (float) camera.position.y - 740 &&
                    touchPos.y > (float) camera.position.y - 940) {
                if (soundOn) tickSound.play(0.8f);
                state = PlayType.Pause;
                touchLocked = true;
                if (vibrationOn) Gdx.input.vibrate(100);
            }

            // The max label is visible for 1.5 seconds of every 2 while the bonus timer runs.
            if (bonusTimer > 0 && time % 2 < 1.5) {
                batch.draw((language == 1 ? tileTextures[21] : (language == 2 ? tileTextures[51] : (language == 3 ? tileTextures[34] : language == 4 ? tileTextures[52] : tileTextures[53]))), 421, 760 + (float) camera.position.y, 250, 100);
            }

            // The hand hint slides across the screen only when the player is not touching, the
            // best score is under 250 and the current score is under 50.
            if (!Gdx.input.isTouched() && bestScore < 250 && score < 50) {
                batch.draw(tileTextures[61], 200 + 540 * wave, (float) camera.position.y - 500);
            }
        }

        batch.draw(tileTextures[0], 991, 909 + (float) camera.position.y, 40, 40);
        batch.draw(tileTextures[1], 991, 868 + (float) camera.position.y, 40, 40);
        batch.draw(tileTextures[2], 1032, 868 + (float) camera.position.y, 40, 40);
        batch.draw(tileTextures[3], 1032, 909 + (float) camera.position.y, 40, 40);

        // The score is right-aligned at x 985 at 0.8 scale. Higher places are drawn only once the
        // score reaches them.
        batch.draw(digitTextures[score % 10], 985 - 0.8f * digitTextures[0].getRegionWidth(), 880 + (float) camera.position.y, 0.8f * digitTextures[0].getRegionWidth(), 0.8f * digitTextures[0].getRegionHeight());
        if (score >= 10) {
            batch.draw(digitTextures[(score / 10) % 10], 985 - 2 * 0.8f * digitTextures[0].getRegionWidth(), 880 + (float) camera.position.y, 0.8f * digitTextures[0].getRegionWidth(), 0.8f * digitTextures[0].getRegionHeight());
        }
        if (score >= 100) {
            batch.draw(digitTextures[(score / 100) % 10], 985 - 3 * 0.8f * digitTextures[0].getRegionWidth(), 880 + (float) camera.position.y, 0.8f * digitTextures[0].getRegionWidth(), 0.8f * digitTextures[0].getRegionHeight());
        }
        if (score >= 1000) {
            batch.draw(digitTextures[(score / 1000) % 10], 985 - 4 * 0.8f * digitTextures[0].getRegionWidth(), 880 + (float) camera.position.y, 0.8f * digitTextures[0].getRegionWidth(), 0.8f * digitTextures[0].getRegionHeight());
        }
        if (score >= 10000) {
            batch.draw(digitTextures[(score / 10000) % 10], 985 - 5 * 0.8f * digitTextures[0].getRegionWidth(), 880 + (float) camera.position.y, 0.8f * digitTextures[0].getRegionWidth(), 0.8f * digitTextures[0].getRegionHeight());
        }
        if (score >= 100000) {
            batch.draw(digitTextures[(score / 100000) % 10], 985 - 6 * 0.8f * digitTextures[0].getRegionWidth(), 880 + (float) camera.position.y, 0.8f * digitTextures[0].getRegionWidth(), 0.8f * digitTextures[0].getRegionHeight());
        }
        if (score >= 1000000) {
            batch.draw(digitTextures[(score / 1000000) % 10], 985 - 7 * 0.8f * digitTextures[0].getRegionWidth(), 880 + (float) camera.position.y, 0.8f * digitTextures[0].getRegionWidth(), 0.8f * digitTextures[0].getRegionHeight());
        }

        if (sandwatchTimer > 0) {
            // Active timers form a row whose centre depends on which other timers run. The
            // hourglass alone starts at 1140 / 2 = 570; with magnet and double also running it
            // starts at (1140 - 115 - 125) / 2 = 450.
            int offsetX = (1140 - (magnetTimer > 0 ? 115 : 0) - (doubleTimer > 0 ? 125 : 0)) / 2;
            batch.draw(tileTextures[16], offsetX + 5, 880 + (float) camera.position.y);

            int timerValue = (int) sandwatchTimer;
            int digitWidth = 0;
            if (sandwatchTimer >= 10) {
                digitWidth = digitTextures[0].getRegionWidth() / 2;
            }
            // Timer digits are drawn at half size. The units digit moves right by half a glyph
            // when a tens digit is drawn before it, from 10 seconds up.
            batch.draw(digitTextures[timerValue % 10], tileTextures[16].getRegionWidth() + (5 + offsetX) + digitWidth, 880 + (float) camera.position.y, digitTextures[0].getRegionWidth() / 2, digitTextures[0].getRegionHeight() / 2);
            if (sandwatchTimer >= 10) {
                batch.draw(digitTextures[(int) (sandwatchTimer / 10) % 10], 5 + offsetX + tileTextures[16].getRegionWidth(), 880 + (float) camera.position.y, digitTextures[0].getRegionWidth() / 2, digitTextures[0].getRegionHeight() / 2);
            }
        }

        if (magnetTimer > 0) {
            int offsetX = ((sandwatchTimer > 0 ? 115 : 0) + 1140 - (doubleTimer > 0 ? 125 : 0)) / 2;
            batch.draw(tileTextures[15], offsetX + 5, 880 + (float) camera.position.y);

            int timerValue = (int) magnetTimer;
            int digitWidth = 0;
            if (magnetTimer >= 10) {
                digitWidth = digitTextures[0].getRegionWidth() / 2;
            }
            batch.draw(digitTextures[timerValue % 10], tileTextures[15].getRegionWidth() + (5 + offsetX) + digitWidth, 880 + (float) camera.position.y, digitTextures[0].getRegionWidth() / 2, digitTextures[0].getRegionHeight() / 2);
            if (magnetTimer >= 10) {
                batch.draw(digitTextures[(int) (magnetTimer / 10) % 10], offsetX + 5 + tileTextures[15].getRegionWidth(), 880 + (float) camera.position.y, digitTextures[0].getRegionWidth() / 2, digitTextures[0].getRegionHeight() / 2);
            }
        }

        if (doubleTimer > 0) {
            int offsetX = (1115 + (sandwatchTimer > 0 ? 115 : 0) + (magnetTimer > 0 ? 115 : 0)) / 2;
            batch.draw(tileTextures[14], offsetX + 10, 896 + (float) camera.position.y);

            int timerValue = (int) doubleTimer;
            int digitWidth = 0;
            if (doubleTimer >= 10) {
                digitWidth = digitTextures[0].getRegionWidth() / 2;
            }
            batch.draw(digitTextures[timerValue % 10], tileTextures[14].getRegionWidth() + (5 + offsetX) + digitWidth, 880 + (float) camera.position.y, digitTextures[0].getRegionWidth() / 2, digitTextures[0].getRegionHeight() / 2);
            if (doubleTimer >= 10) {
                batch.draw(digitTextures[(int) (doubleTimer / 10) % 10], 5 + offsetX + tileTextures[14].getRegionWidth(), 880 + (float) camera.position.y, digitTextures[0].getRegionWidth() / 2, digitTextures[0].getRegionHeight() / 2);
            }
        }

        // The rank icon and best score share the top bar with the timers, so they appear only when
        // no timer runs. They are drawn at 0.5 scale instead of 0.6 from six digits up.
        if (superTimer + magnetTimer + doubleTimer + sandwatchTimer <= 0 && state != PlayType.GameOver) {
            int bestScoreWidth = (int) ((bestScore < 100000 ? 0.6f : 0.5f) * digitTextures[0].getRegionWidth());
            int bestScoreHeight = (int) ((bestScore < 100000 ? 0.6f : 0.5f) * digitTextures[0].getRegionHeight());
            drawNumber(2, 1000, bestScore, 80, 880 + (float) camera.position.y, bestScoreWidth, bestScoreHeight);
        }

        // drawCoins only issues draw calls, so it can run inside this open batch.
        drawCoins();

        if (hitPending) {
            // 0.07 seconds after a hit, one body segment is lost. Dropping below 0 opens the
            // revive screen with a 7-second countdown when reviving is allowed and not yet used,
            // and ends the run otherwise. Clearing hitPending lets the next hit register.
            if (time - lastHitTime > 0.07f) {
                serpentParticles.setPosition(30 + serpentPos.x, 30 + serpentPos.y);
                serpentParticles.setDuration(3000);
                --snakeLength;
                if (snakeLength < 0) {
                    if (reviveEnabled && !continueUsed) {
                        state = PlayType.GoOn;
                        goOnCountdown = 7;
                    } else {
                        endGame();
                    }
                }
                hitPending = false;
            }
        } else {
            // Particles are moved off-screen when no hit is pending. The head climbs only in Game,
            // the camera follows 100 units above it, and currentRow is recomputed.
            serpentParticles.setPosition(-1000, 0);
            if (state == PlayType.Game) {
                serpentPos.y += speed;
            }
            camera.position.y = 100.0f + serpentPos.y;
            currentRow = ((int) serpentPos.y + 1944) / 216;
        }

        // The trail is extended only in Game and not while the head is held against a box. It also
        // needs the head to have moved 5 units from trail[0], either diagonally with change on
        // both axes or on a single axis.
        boolean shouldUpdateTrail = state == PlayType.Game && lastSerpentX != serpentPos.x &&
                (Math.sqrt(Math.pow(Math.abs(serpentPos.x - trail[0][0]), 2.0) + Math.pow(Math.abs(serpentPos.y - trail[0][1]), 2.0)) >= 5.0 &&
                        Math.abs(serpentPos.x - trail[0][0]) > 0.0f && Math.abs(serpentPos.y - trail[0][1]) > 0.0f ||
                        Math.abs(serpentPos.x - trail[0][0]) >= 5 || Math.abs(serpentPos.y - trail[0][1]) >= 5);

        if (shouldUpdateTrail) {
            // Every point moves down one slot, and the oldest one drops out of index 600, making
            // room for the head at index 0.
            for (int i = 600; i > 0; i--) {
                trail[i][0] = trail[i - 1][0];
                trail[i][1] = trail[i - 1][1];
            }

            trail[0][0] = serpentPos.x;
            trail[0][1] = serpentPos.y;

            // Pull each trail point to within 5 units of the point before it
            for (int i = 1; i < 600; i++) {
                if (Math.sqrt(Math.pow(trail[i - 1][0] - trail[i][0], 2.0) + Math.pow(trail[i - 1][1] - trail[i][1], 2.0)) > 5.0) {
                    // The ratio works out to 5 / distance, which moves the point along the line to
                    // exactly 5 units from its predecessor. A distance of 8 gives 1 - 3 / 8 =
                    // 0.625, and 0.625 * 8 = 5.
                    double ratio = 1.0 - (Math.sqrt(Math.pow(trail[i - 1][0] - trail[i][0], 2.0) + Math.pow(trail[i - 1][1] - trail[i][1], 2.0)) - 5.0) / Math.sqrt(Math.pow(trail[i - 1][0] - trail[i][0], 2.0) + Math.pow(trail[i - 1][1] - trail[i][1], 2.0));
                    trail[i][0] = trail[i - 1][0] - (float) ratio * (trail[i - 1][0] - trail[i][0]);
                    trail[i][1] = trail[i - 1][1] - (float) ratio * (trail[i - 1][1] - trail[i][1]);
                }
            }
        }

        if (lastRow != currentRow) {
            // Each spawnTable entry is {block type, block count}, chosen by the row number modulo
            // the table length so the pattern repeats. Type 1 is a box, 2 and 3 are one- and
            // two-row walls, 4 a length pickup, 5 a coin and 6 a power-up; type 0 leaves the row
            // empty.
            int index = currentRow % spawnTable.length;
            if (spawnTable[index][0] > 0) {
                int[][] blockData = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};

                // A row has at most 5 blocks, one per column, even where the table asks for 6.
                // Each block picks a free column at random by retrying, which always ends because
                // fewer than 5 columns are taken at that point.
                for (int i = 0; i < (spawnTable[index][1] > 5 ? 5 : spawnTable[index][1]); i++) {
                    int col = 0;
                    int val = 99;

                    while (val != 0) {
                        col = MathUtils.random(4);
                        val = blockData[col][0];
                        if (val == 0) {
                            break;
                        }
                    }

                    switch (spawnTable[index][0]) {
                        case 1:
                            blockData[col][0] = 1;
                            if (i == 3) {
                                // The fourth box in a row gets 20 plus random(5 + score / 2000),
                                // or random(9) above 8000 points outside super. At score 4000 that
                                // is 20 to 27. This puts the value in the 20 to 29 range where
                                // Block's constructor may make the box special.
                                blockData[col][1] = MathUtils.random(5 + ((score > 8000 && superTimer <= 0) ? 4 : score / 2000)) + 20;
                            } else {
                                // For example, with snakeLength 20, speed 7, score 1000 and i =
                                // 2: baseHealth = random(6) + 1, giving 1..7. The value is then 2
                                // + 2 + 16 + baseHealth, which is 21..27. Boxes later in the row
                                // get tougher because every term scales with i.
                                int baseHealth = MathUtils.random(snakeLength <= 10 ? snakeLength / 2 : speed / 5 + 5) + 1;
                                // The sum is halved for six-block rows while the snake is shorter
                                // than 15 and super is off, so 21 becomes 10.
                                blockData[col][1] = (score * i / 1000 + snakeLength * i / 20 + i * 8 + baseHealth) / ((spawnTable[index][1] == 6 && snakeLength < 15 && superTimer <= 0) ? 2 : 1);
                            }

                            // During super the third box is held under 20 and the fifth under 40.
                            // For example, a third box rolled at 25 becomes 11 to 19.
                            if (i == 2 && blockData[col][1] > 19 && superTimer > 0) {
                                blockData[col][1] = 19 - MathUtils.random(8);
                            }
                            if (i == 4 && blockData[col][1] > 39 && superTimer > 0) {
                                blockData[col][1] = 39 - MathUtils.random(8);
                            }
                            // Every box is capped to 41 to 49 and raised to at least 1. That keeps
                            // tileTextures[count / 10] and the two-digit display valid.
                            if (blockData[col][1] > 49) {
                                blockData[col][1] = 49 - MathUtils.random(8);
                            }
                            if (blockData[col][1] < 1) {
                                blockData[col][1] = 1;
                            }
                            break;

                        case 2:
                            blockData[col][0] = 2;
                            break;

                        case 3:
                            blockData[col][0] = 3;
                            break;

                        // Without super and magnet, and with snakeLength under 20 and a low
                        // score, the value is random(3) + 1 + 1, which is 2..5. With super it is
                        // random(1) + 1, which is 1..2. The result never exceeds 5, so
                        // digitTextures[block.count] always stays on a single digit.
                        case 4: {
                            blockData[col][0] = 4;
                            int maxValue = (superTimer <= 0 ? 1 : 0) + 1;
                            int baseValue = MathUtils.random((superTimer <= 0 && magnetTimer <= 0 && snakeLength < 35 ? 1 : 0) + maxValue) + 1;
                            blockData[col][1] = (score < MathUtils.random(5000) + 10000 && superTimer <= 0 && magnetTimer <= 0 && snakeLength < 20 ? 1 : 0) + baseValue;
                            break;
                        }

                        case 5:
                            blockData[col][0] = 5;
                            blockData[col][1] = 1;
                            break;

                        case 6:
                            // Rolls kind 1 to 3, rerolling until it differs from the last spawned
                            // kind. A kind that is not allowed leaves the cell empty and does not
                            // update lastRandomType: double and hourglass during super, and
                            // hourglass at speed 10 or less.
                            blockData[col][0] = 6;
                            blockData[col][1] = MathUtils.random(2) + 1;

                            while (blockData[col][1] == lastRandomType) {
                                blockData[col][1] = MathUtils.random(2) + 1;
                            }

                            if (!(superTimer <= 0) && (blockData[col][1] == 1 || blockData[col][1] == 3) || speed <= 10 && blockData[col][1] == 3) {
                                blockData[col][0] = 0;
                                break;
                            }
                            lastRandomType = blockData[col][1];
                            break;

                        case 7:
                            blockData[col][0] = MathUtils.random(1) + 4;
                            blockData[col][1] = MathUtils.random(2) + 1;
                            break;

                        default:
                            break;
                    }
                }

                // Blocks are added in column order for the new row, and each one runs Block's
                // special-box check in its constructor.
                for (int i = 0; i < 5; i++) {
                    if (blockData[i][0] != 0) {
                        blocks.add(new Block(blockData[i][0], currentRow, i, blockData[i][1]));
                    }
                }

                // The list is walked backwards, so removeIndex does not shift an element that has
                // not yet been checked. Dropping a special block frees specialSpawned for a new
                // one.
                for (int i = blocks.size - 1; i >= 0; i--) {
                    Block block = blocks.get(i);
                    if (block.row < currentRow - 14) {
                        if (block.special == 1) {
                            specialSpawned = false;
                        }
                        blocks.removeIndex(i);
                    }
                }
            }
            // lastRow is updated even for empty rows, so each row is handled only once.
            lastRow = currentRow;
        }

        // The revive overlay dims the field twice, then shows the message, the countdown and the
        // offer image. Tapping the large central area sends callback.onAction(2).
        if (state == PlayType.GoOn) {
            System.out.println("come here show no life char");
            batch.draw(tileTextures[5], 0, -960 + (float) camera.position.y, 1080, 1920);
            batch.draw(tileTextures[5], 0, -960 + (float) camera.position.y, 1080, 1820);
            batch.draw(tileTextures[language + 54], (1080 - tileTextures[language + 54].getRegionWidth()) / 2, 30 + (float) camera.position.y + digitTextures[0].getRegionHeight());
            drawNumber(0, 1080, goOnCountdown, 0, camera.position.y, 50, 70);
            batch.draw(tileTextures[29], (1080 - tileTextures[29].getRegionWidth()) / 2, (float) camera.position.y - 30 - tileTextures[29].getRegionHeight());

            if (Gdx.input.justTouched() && touchPos.x < 940 && touchPos.x > 140 &&
                    touchPos.y > (float) camera.position.y - 360 &&
                    touchPos.y < 440 + (float) camera.position.y) {
                callback.onAction(2);
            }
        }

        if (state == PlayType.Pause) {
            batch.draw(tileTextures[5], 0, -960 + (float) camera.position.y, 1080, 1920);
            batch.draw(tileTextures[5], 0, -960 + (float) camera.position.y, 1080, 1920);

            // The resume button returns to Game with 10 seconds of slowdown, which takes 1 off
            // speed at first and less as it runs out.
            if (Gdx.input.justTouched() && touchPos.x > 330 && touchPos.x < 670 &&
                    touchPos.y > (float) camera.position.y - 20 &&
                    touchPos.y < 420 + (float) camera.position.y) {
                if (soundOn) tickSound.play(0.8f);
                state = PlayType.Game;
                slowdownTimer = 10.0f;
                if (vibrationOn) Gdx.input.vibrate(100);
            }
        }

        if (state == PlayType.GameOver) {
            batch.draw(tileTextures[5], 0, -960 + (float) camera.position.y, 1080, 1920);
            batch.draw(tileTextures[5], 0, -960 + (float) camera.position.y, 1080, 1820);
            batch.draw(tileTextures[5], 0, -960 + (float) camera.position.y, 1080, 1820);

            float yOffset = 400 + (float) camera.position.y;

            // The score is drawn above the best only when they differ. A new best is drawn once,
            // at full size with the rank icon and its particles; otherwise the best is drawn at
            // half size.
            if (bestScore != score) {
                drawNumber(0, 1040, score, 0, yOffset, 100, 140);
            }

            if (score == bestScore) {
                drawNumber(2, 1000, bestScore, 0, yOffset - 200, 100, 140);
            } else {
                drawNumber(2, 1000, bestScore, 0, yOffset - 200, 50, 70);
            }
        }

        // The batch is closed here because drawMenuButtons and drawBackButton open their own batch
        // passes.
        batch.end();

        if (state == PlayType.GameOver || state == PlayType.Pause) {
            drawMenuButtons();
        }

        // The revive screen's three rings pulse at different amplitudes around the offer.
        if (state == PlayType.GoOn) {
            drawBackButton();

            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.setColor(Color.WHITE);
            shapeRenderer.circle(540, (float) camera.position.y + 20, 335 + (time % 2.0f < 1.0f ? 70.0f * (time % 1.0f) : 70.0f * (1.0f - time % 1.0f)));
            shapeRenderer.setColor(Color.LIGHT_GRAY);
            shapeRenderer.circle(540, (float) camera.position.y + 20, 370 + (time % 2.0f < 1.0f ? 55.0f * (time % 1.0f) : 55.0f * (1.0f - time % 1.0f)));
            shapeRenderer.setColor(Color.GRAY);
            shapeRenderer.circle(540, (float) camera.position.y + 20, 405 + (time % 2.0f < 1.0f ? 40.0f * (time % 1.0f) : 40.0f * (1.0f - time % 1.0f)));
            shapeRenderer.end();
        }
    }

    /**
     * Stores a new best score, plays the sound and switches to GameOver. pauseCount is raised, and
     * each even value sends callback.onAction(3). A score above 3000 sets it to 2, so that run
     * sends it regardless of count.
     */
    private void endGame() {
        if (score > bestScore) {
            bestScore = score;
            savePreferences();
        }
        if (soundOn) gameOverSound.play(1.0f);
        state = PlayType.GameOver;
        ++pauseCount;
        if (score > 3000) {
            pauseCount = 2;
        }
        if (pauseCount % 2 == 0) {
            callback.onAction(3);
        }
    }

    /**
     * Prepares a new run. It clears the score, timers, blocks and flags, sets the length to
     * canCount and places the head at (520, -1944), which is row 0. The trail is laid straight
     * down from the head, spaced a tenth of a body height apart, and the particles are moved far
     * off-screen. slowdownTimer starts at 21, so the run opens slowed once the head passes -200.
     * create calls it, and so does Play when not resuming from Pause.
     */
    private void resetGame() {
        dragStart.x = -1;
        goOnCountdown = -1;
        lastSerpentX = 0;
        continueUsed = false;
        time = 0;
        score = 0;

        snakeLength = canCount;

        slowdownTimer = 21.0f;
        magnetTimer = 0;
        doubleTimer = 0;
        sandwatchTimer = 0;
        superTimer = 0;
        specialSpawned = false;
        blocks.clear();
        serpentPos.set(520.0f, -1944.0f, 0.0f);
        // Centres the pointer on the head, so a steering target built before the first real touch
        // lands on the start position.
        touchPos.x = 520.0f;

        for (int i = 0; i <= 600; i++) {
            trail[i][0] = serpentPos.x;
            trail[i][1] = serpentPos.y - bodyTextures[serpentIndex].getRegionHeight() * i / 10;
        }

        serpentParticles.setPosition(-3000, -3000);
        queueParticles.setPosition(-3000, -3000);
        moneyParticles.setPosition(-3000, -3000);
        boxParticles.setPosition(-3000, -3000);
    }

    /**
     * Draws the coin counter at the top-left inside a batch that is already open. The digits are
     * right-aligned, so the units digit moves right as money gains digits: 250 coins put it at 135
     * plus 1.6 glyph widths. The free-coin offer appears only in menu states, with reviveEnabled
     * set, more than 120 seconds counted and fewer than 99999 coins.
     */
    private void drawCoins() {
        batch.draw(tileTextures[8], 50, 867 + (float) camera.position.y, 80, 80);
        batch.draw(tileTextures[7], 3, 867 + (float) camera.position.y, 80, 80);

        float xPos = 135.0f;
        if (money >= 10) {
            if (money < 100) {
                xPos = 135.0f + digitTextures[0].getRegionWidth() * 0.8f;
            } else if (money < 1000) {
                xPos = 135.0f + 2 * 0.8f * digitTextures[0].getRegionWidth();
            } else if (money < 10000) {
                xPos = 135.0f + 3 * 0.8f * digitTextures[0].getRegionWidth();
            } else if (money < 100000) {
                xPos = 135.0f + 4 * 0.8f * digitTextures[0].getRegionWidth();
            } else if (money < 1000000) {
                xPos = 135.0f + 5 * 0.8f * digitTextures[0].getRegionWidth();
            }
        }

        batch.draw(digitTextures[money % 10], xPos, (float) camera.position.y + 880, 0.8f * digitTextures[0].getRegionWidth(), 0.8f * digitTextures[0].getRegionHeight());

        if (money >= 10) {
            batch.draw(digitTextures[(money / 10) % 10], xPos - digitTextures[0].getRegionWidth() * 0.8f, 880 + (float) camera.position.y, 0.8f * digitTextures[0].getRegionWidth(), 0.8f * digitTextures[0].getRegionHeight());
        }
        if (money >= 100) {
            batch.draw(digitTextures[(money / 100) % 10], xPos - 2 * 0.8f * digitTextures[0].getRegionWidth(), 880 + (float) camera.position.y, 0.8f * digitTextures[0].getRegionWidth(), 0.8f * digitTextures[0].getRegionHeight());
        }
        if (money >= 1000) {
            batch.draw(digitTextures[(money / 1000) % 10], xPos - 3 * 0.8f * digitTextures[0].getRegionWidth(), 880 + (float) camera.position.y, 0.8f * digitTextures[0].getRegionWidth(), 0.8f * digitTextures[0].getRegionHeight());
        }
        if (money >= 10000) {
            batch.draw(digitTextures[(money / 10000) % 10], xPos - 4 * 0.8f * digitTextures[0].getRegionWidth(), 880 + (float) camera.position.y, 0.8f * digitTextures[0].getRegionWidth(), 0.8f * digitTextures[0].getRegionHeight());
        }
        if (money >= 100000) {
            batch.draw(digitTextures[(money / 100000) % 10], xPos - 5 * 0.8f * digitTextures[0].getRegionWidth(), 880 + (float) camera.position.y, 0.8f * digitTextures[0].getRegionWidth(), 0.8f * digitTextures[0].getRegionHeight());
        }

        if (reviveEnabled && coinCounter > 120 && money < 99999 && (state == PlayType.Login || state == PlayType.Development || state == PlayType.GameOver || state == PlayType.Pause)) {
            // The offer blinks, visible for 1 of every 1.3 seconds. It draws glyphs 10, 3 and 0
            // and then tileTextures[29].
            if (time % 1.3 < 1) {
                batch.draw(digitTextures[10], 5 + xPos + 1 * 0.8f * digitTextures[0].getRegionWidth(), 880 + (float) camera.position.y, 0.8f * digitTextures[0].getRegionWidth(), 0.8f * digitTextures[0].getRegionHeight());
                batch.draw(digitTextures[3], xPos + 2 * 0.8f * digitTextures[0].getRegionWidth(), 880 + (float) camera.position.y, 0.8f * digitTextures[0].getRegionWidth(), 0.8f * digitTextures[0].getRegionHeight());
                batch.draw(digitTextures[0], xPos + 3 * 0.8f * digitTextures[0].getRegionWidth(), 880 + (float) camera.position.y, 0.8f * digitTextures[0].getRegionWidth(), 0.8f * digitTextures[0].getRegionHeight());
                batch.draw(tileTextures[29], 5 + xPos + 4 * 0.8f * digitTextures[0].getRegionWidth(), 823 + (float) camera.position.y, 1.2f * tileTextures[29].getRegionWidth(), 1.2f * tileTextures[29].getRegionHeight());
            }

            // Any just-landed touch above camera y + 810 and left of the offer's right edge sends
            // callback.onAction(1), including touches on the coin counter itself.
            if (Gdx.input.justTouched() && touchPos.x < xPos + 20 + 4.8 * digitTextures[0].getRegionWidth() + 1.2f * tileTextures[29].getRegionWidth() &&
                    touchPos.y > 810 + (float) camera.position.y) {
                callback.onAction(1);
            }
        }
    }

    /**
     * Draws and handles the buttons shared by Login, Pause and GameOver: back, Play in the middle,
     * the shop (not during Pause) and the vibration, sound and music toggles. It opens its own
     * ShapeRenderer and batch passes, so callers must have both closed. Taps are handled before
     * drawing, so a toggle's cross-out overlay shows the new setting on the same frame.
     */
    private void drawMenuButtons() {
        float settingsBreathe = time % 3.0f < 1.5f ? time % 1.5f : 1.5f - time % 1.5f;

        drawBackButton();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(Color.WHITE);
        shapeRenderer.circle(500, (float) camera.position.y - 310, 135 + (time % 2.0f < 1.0f ? 70.0f * (time % 1.0f) : 70.0f * (1.0f - time % 1.0f)));
        shapeRenderer.setColor(Color.LIGHT_GRAY);
        shapeRenderer.circle(500, (float) camera.position.y - 310, 170 + (time % 2.0f < 1.0f ? 55.0f * (time % 1.0f) : 55.0f * (1.0f - time % 1.0f)));
        shapeRenderer.setColor(Color.GRAY);
        shapeRenderer.circle(500, (float) camera.position.y - 310, 205 + (time % 2.0f < 1.0f ? 40.0f * (time % 1.0f) : 40.0f * (1.0f - time % 1.0f)));
        shapeRenderer.end();

        batch.begin();
        batch.draw(tileTextures[66], 401, (float) camera.position.y - 410, 200, 200);

        // A lock left by the tap that opened this screen makes the frame skip tap handling and
        // clear the lock instead.
        if (Gdx.input.justTouched() && !touchLocked) {
            if (touchPos.x > 440 && touchPos.x < 640 &&
                    touchPos.y > (float) camera.position.y - 460 &&
                    touchPos.y < (float) camera.position.y - 260) {
                // Outside Pause, Play starts a new run and sends callback actions 0 and 4,
                // ignoring any exception they throw. From Pause it only returns to Game.
                if (state != PlayType.Pause) {
                    resetGame();
                    try {
                        callback.onAction(0);
                        callback.onAction(4);
                    } catch (Exception e) {
                    }
                }
                state = PlayType.Game;
                if (soundOn) tickSound.play(0.8f);
                if (vibrationOn) Gdx.input.vibrate(100);
            }

            // Opening the shop resets the corner sequence and hides the hint. It moves all
            // particles off-screen and locks touch so the opening tap cannot buy anything.
            if (state != PlayType.Pause && touchPos.x > 830 && touchPos.x < 1050 &&
                    touchPos.y > (float) camera.position.y - 420 &&
                    touchPos.y < (float) camera.position.y - 200) {
                hintVisible = false;
                comboStep = 0;
                state = PlayType.Development;
                if (soundOn) tickSound.play(0.8f);
                if (vibrationOn) Gdx.input.vibrate(80);
                serpentParticles.setPosition(-1000, -1000);
                queueParticles.setPosition(-1000, -1000);
                boxParticles.setPosition(-1000, -1000);
                moneyParticles.setPosition(-1000, -1000);
                touchLocked = true;
            }

            if (touchPos.x > 265 && touchPos.x < 465 &&
                    touchPos.y > (float) camera.position.y - 770 &&
                    touchPos.y < (float) camera.position.y - 570) {
                vibrationOn = !vibrationOn;
                if (soundOn) tickSound.play(0.8f);
                // The vibration toggle vibrates whatever the new setting is, and the sound toggle
                // plays its tick whatever the sound setting is.
                Gdx.input.vibrate(80);
                savePreferences();
            }

            if (touchPos.x > 510 && touchPos.x < 710 &&
                    touchPos.y > (float) camera.position.y - 770 &&
                    touchPos.y < (float) camera.position.y - 570) {
                soundOn = !soundOn;
                tickSound.play(0.8f);
                if (vibrationOn) Gdx.input.vibrate(80);
                savePreferences();
            }

            if (touchPos.x > 750 && touchPos.x < 950 &&
                    touchPos.y > (float) camera.position.y - 770 &&
                    touchPos.y < (float) camera.position.y - 570) {
                musicOn = !musicOn;
                if (soundOn) tickSound.play(0.8f);
                if (vibrationOn) Gdx.input.vibrate(80);
                // Turning music on resumes it at volume 0.12, matching the volume used at
                // start-up; turning it off pauses it.
                if (musicOn) {
                    music.setVolume(0.12f);
                    music.play();
                } else {
                    music.pause();
                }
                savePreferences();
            }
        } else {
            touchLocked = false;
        }

        float menuBreathe = time % 3.0f < 1.5f ? time % 1.5f : 1.5f - time % 1.5f;
        drawCoins();

        if (state != PlayType.Pause) {
            batch.draw(tileTextures[67], 845 - 20 * menuBreathe / 2, (float) camera.position.y - 413 - menuBreathe * 20 / 2, 200 + 20 * menuBreathe, 200 + menuBreathe * 20);
            // The shop button shows the selected skin at 0.7 scale as a head over two body
            // segments, with the hint marker and floating coins beside it.
            float segmentSize = 0.7f * bodyTextures[serpentIndex].getRegionHeight();
            float segmentY = (float) camera.position.y - 330 - (0.7f * headTextures[serpentIndex].getRegionHeight() - segmentSize) / 2.0f;

            batch.draw(headTextures[serpentIndex], 890 - (0.7f * headTextures[serpentIndex].getRegionWidth() - segmentSize) / 2.0f, segmentY + segmentSize, 0.7f * headTextures[serpentIndex].getRegionWidth(), 0.7f * headTextures[serpentIndex].getRegionHeight());
            batch.draw(bodyTextures[serpentIndex], 890, segmentY, segmentSize, segmentSize);
            batch.draw(bodyTextures[serpentIndex], 890, segmentY - segmentSize, segmentSize, segmentSize);

            if (hintVisible) {
                if (time % 2 < 1.5f) {
                    batch.draw(tileTextures[31], 815, (float) camera.position.y - 280);
                }
            }

            batch.draw(tileTextures[68], 955, (float) camera.position.y - 290 + 8 * settingsBreathe, 50, 50);
            batch.draw(tileTextures[8], 955, (float) camera.position.y - 382 + 8 * settingsBreathe, 50, 50);
            batch.draw(tileTextures[8], 955, (float) camera.position.y - 352 + 16 * settingsBreathe, 50, 50);
        }

        batch.draw(tileTextures[67], 280 - 20 * menuBreathe / 2, (float) camera.position.y - 765 - menuBreathe * 20 / 2, 180 + 20 * menuBreathe, 180 + menuBreathe * 20);
        batch.draw(tileTextures[9], 325, (float) camera.position.y - 710);
        batch.draw(tileTextures[67], 525 - 20 * menuBreathe / 2, (float) camera.position.y - 765 - menuBreathe * 20 / 2, 180 + 20 * menuBreathe, 180 + menuBreathe * 20);
        batch.draw(tileTextures[10], 570, (float) camera.position.y - 710);
        batch.draw(tileTextures[67], 765 - 20 * menuBreathe / 2, (float) camera.position.y - 765 - menuBreathe * 20 / 2, 180 + 20 * menuBreathe, 180 + menuBreathe * 20);
        batch.draw(tileTextures[11], 810, (float) camera.position.y - 710);

        if (!vibrationOn) {
            batch.draw(tileTextures[12], 300, (float) camera.position.y - 735, 130, 130);
        }
        if (!soundOn) {
            batch.draw(tileTextures[12], 545, (float) camera.position.y - 735, 130, 130);
        }
        if (!musicOn) {
            batch.draw(tileTextures[12], 785, (float) camera.position.y - 735, 130, 130);
        }
        batch.end();
    }

    /**
     * Builds the camera, reads stored progress, loads every texture, particle effect and sound,
     * and then calls resetGame, which needs bodyTextures to be loaded. The camera view is 1080
     * wide on screens narrower than 9:16 and 1920 tall otherwise. A 1080 by 2400 screen, ratio
     * 0.45, gets a 1080 by 2400 view, and a ratio of 0.75 gets 1440 by 1920.
     */
    @Override
    public void create() {
        camera = new OrthographicCamera();
        float screenRatio = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();

        if (screenRatio < 0.5625f) {
            camera.setToOrtho(false, 1080.0f, 1080.0f / screenRatio);
        } else {
            camera.setToOrtho(false, screenRatio * 1920.0f, 1920.0f);
        }

        camera.position.set(540.0f, 960.0f, 0.0f);
        batch = new SpriteBatch();
        // Catching the back key delivers Android's Back press to keyDown instead of letting the
        // platform close the app.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setInputProcessor(this);
        prefs = Gdx.app.getPreferences("snakecrush");

        language = prefs.getInteger("intLan", 0);
        bestScore = prefs.getInteger("intRank", 100);
        money = prefs.getInteger("intMoney", 100);
        serpentIndex = prefs.getInteger("intSerpent", 0);
        canCount = prefs.getInteger("intCan", 10);
        maxCan = prefs.getInteger("intMaxCan", 50);
        doubleLevel = prefs.getInteger("intGirl", 5);
        magnetLevel = prefs.getInteger("intBoy", 4);
        superLevel = prefs.getInteger("intSuper", 4);
        slowLevel = prefs.getInteger("intSlow", 5);
        musicOn = prefs.getBoolean("bMusicIsOpen", true);
        soundOn = prefs.getBoolean("bSoundIsOpen", true);
        // Vibration defaults to off on a first launch, while music and sound default to on.
        vibrationOn = prefs.getBoolean("bVibrationsIsOpen", false);
        rateCount = prefs.getInteger("intRate", 0);
        coinCounter = prefs.getInteger("intCounterMoney", 0);

        for (int i = 1; i < 42; i++) {
            // The default price for skin i is (i / 3 + 1) * 100, capped at 500. Skin 7 gets 300
            // and skins from 12 on get 500.
            skinPrices[i] = prefs.getInteger("y" + i, (i / 3 + 1) * 100 < 500 ? (i / 3 + 1) * 100 : 500);
        }

        skinPrices[0] = 0;
        // With fewer than 100 coins the shop hint starts hidden.
        if (money < 100) {
            hintVisible = false;
        }

        digitTextures[0] = new TextureRegion(new Texture("number/n0.png"));
        digitTextures[1] = new TextureRegion(new Texture("number/n1.png"));
        digitTextures[2] = new TextureRegion(new Texture("number/n2.png"));
        digitTextures[3] = new TextureRegion(new Texture("number/n3.png"));
        digitTextures[4] = new TextureRegion(new Texture("number/n4.png"));
        digitTextures[5] = new TextureRegion(new Texture("number/n5.png"));
        digitTextures[6] = new TextureRegion(new Texture("number/n6.png"));
        digitTextures[7] = new TextureRegion(new Texture("number/n7.png"));
        digitTextures[8] = new TextureRegion(new Texture("number/n8.png"));
        digitTextures[9] = new TextureRegion(new Texture("number/n9.png"));
        digitTextures[10] = new TextureRegion(new Texture("number/add.png"));

        tileTextures[0] = new TextureRegion(new Texture("blok0.png"));
        tileTextures[1] = new TextureRegion(new Texture("blok1.png"));
        tileTextures[2] = new TextureRegion(new Texture("blok2.png"));
        tileTextures[3] = new TextureRegion(new Texture("blok3.png"));
        tileTextures[4] = new TextureRegion(new Texture("blok4.png"));
        tileTextures[5] = new TextureRegion(new Texture("pausebg.png"));
        tileTextures[6] = new TextureRegion(new Texture("rod.png"));
        tileTextures[7] = new TextureRegion(new Texture("money.png"));
        tileTextures[8] = new TextureRegion(new Texture("money.png"));
        tileTextures[9] = new TextureRegion(new Texture("shock.png"));
        tileTextures[10] = new TextureRegion(new Texture("sound.png"));
        tileTextures[11] = new TextureRegion(new Texture("music.png"));
        tileTextures[12] = new TextureRegion(new Texture("yasak.png"));
        tileTextures[13] = new TextureRegion(new Texture("ring.png"));
        tileTextures[14] = new TextureRegion(new Texture("twox.png"));
        tileTextures[15] = new TextureRegion(new Texture("magnet.png"));
        tileTextures[16] = new TextureRegion(new Texture("sandwatch.png"));
        tileTextures[17] = new TextureRegion(new Texture("cerceveDolu.png"));
        tileTextures[18] = new TextureRegion(new Texture("cerceveKirmizi.png"));
        tileTextures[19] = new TextureRegion(new Texture("kilit.png"));
        tileTextures[20] = new TextureRegion(new Texture("baslangic.png"));
        tileTextures[21] = new TextureRegion(new Texture("max.png"));
        tileTextures[22] = new TextureRegion(new Texture("yildiz.png"));
        tileTextures[23] = new TextureRegion(new Texture("cerceve.png"));
        tileTextures[24] = new TextureRegion(new Texture("gametesters.png"));
        tileTextures[25] = new TextureRegion(new Texture("time.png"));
        tileTextures[26] = new TextureRegion(new Texture("sec.png"));
        tileTextures[27] = new TextureRegion(new Texture("title.png"));
        tileTextures[28] = new TextureRegion(new Texture("rank.png"));
        tileTextures[29] = new TextureRegion(new Texture("free_coin.png"));
        tileTextures[31] = new TextureRegion(new Texture("unlem.png"));
        tileTextures[32] = new TextureRegion(new Texture("pause.png"));
        tileTextures[33] = new TextureRegion(new Texture("basuzunlugu.png"));
        tileTextures[34] = new TextureRegion(new Texture("maxuzunluk.png"));
        tileTextures[35] = new TextureRegion(new Texture("sn.png"));
        tileTextures[36] = new TextureRegion(new Texture("sure.png"));
        tileTextures[37] = new TextureRegion(new Texture("shop.png"));
        tileTextures[38] = new TextureRegion(new Texture("icon.png"));
        tileTextures[39] = new TextureRegion(new Texture("ingilizce.png"));
        tileTextures[40] = new TextureRegion(new Texture("fransizca.png"));
        tileTextures[41] = new TextureRegion(new Texture("turkce.png"));
        tileTextures[42] = new TextureRegion(new Texture("almanca.png"));
        tileTextures[43] = new TextureRegion(new Texture("italyanca.png"));
        tileTextures[44] = new TextureRegion(new Texture("sn4.png"));
        tileTextures[45] = new TextureRegion(new Texture("sure2.png"));
        tileTextures[46] = new TextureRegion(new Texture("sure4.png"));
        tileTextures[47] = new TextureRegion(new Texture("sure5.png"));
        tileTextures[48] = new TextureRegion(new Texture("basuzunlugu2.png"));
        tileTextures[49] = new TextureRegion(new Texture("basuzunlugu4.png"));
        tileTextures[50] = new TextureRegion(new Texture("basuzunlugu5.png"));
        tileTextures[51] = new TextureRegion(new Texture("maxuzunluk2.png"));
        tileTextures[52] = new TextureRegion(new Texture("maxuzunluk4.png"));
        tileTextures[53] = new TextureRegion(new Texture("maxuzunluk5.png"));
        tileTextures[54] = new TextureRegion(new Texture("twox.png"));
        tileTextures[55] = new TextureRegion(new Texture("oml1.png"));
        tileTextures[56] = new TextureRegion(new Texture("oml2.png"));
        tileTextures[57] = new TextureRegion(new Texture("oml3.png"));
        tileTextures[58] = new TextureRegion(new Texture("oml4.png"));
        tileTextures[59] = new TextureRegion(new Texture("oml5.png"));
        tileTextures[60] = new TextureRegion(new Texture("super.png"));
        tileTextures[61] = new TextureRegion(new Texture("hand.png"));
        tileTextures[62] = new TextureRegion(new Texture("mathmaster.png"));
        tileTextures[63] = new TextureRegion(new Texture("yorum.png"));
        tileTextures[64] = new TextureRegion(new Texture("powerline.png"));
        tileTextures[65] = new TextureRegion(new Texture("back.png"));
        tileTextures[66] = new TextureRegion(new Texture("play.png"));
        tileTextures[67] = new TextureRegion(new Texture("btn_bg.png"));
        tileTextures[68] = new TextureRegion(new Texture("up.png"));
        tileTextures[69] = new TextureRegion(new Texture("headsnake0.png"));
        tileTextures[70] = new TextureRegion(new Texture("headsnake1.png"));
        tileTextures[71] = new TextureRegion(new Texture("headsnake2.png"));

        bodyTextures[0] = new TextureRegion(new Texture("serpent/body0.png"));
        bodyTextures[1] = new TextureRegion(new Texture("serpent/body1.png"));
        bodyTextures[2] = new TextureRegion(new Texture("serpent/body2.png"));
        bodyTextures[3] = new TextureRegion(new Texture("serpent/body3.png"));
        bodyTextures[4] = new TextureRegion(new Texture("serpent/body4.png"));
        bodyTextures[5] = new TextureRegion(new Texture("serpent/body5.png"));
        bodyTextures[6] = new TextureRegion(new Texture("serpent/body6.png"));
        bodyTextures[7] = new TextureRegion(new Texture("serpent/body7.png"));
        bodyTextures[8] = new TextureRegion(new Texture("serpent/body8.png"));
        bodyTextures[9] = new TextureRegion(new Texture("serpent/body9.png"));
        bodyTextures[10] = new TextureRegion(new Texture("serpent/body10.png"));
        bodyTextures[11] = new TextureRegion(new Texture("serpent/body11.png"));
        bodyTextures[12] = new TextureRegion(new Texture("serpent/body12.png"));
        bodyTextures[13] = new TextureRegion(new Texture("serpent/body13.png"));
        bodyTextures[14] = new TextureRegion(new Texture("serpent/body14.png"));
        bodyTextures[15] = new TextureRegion(new Texture("serpent/body15.png"));
        bodyTextures[16] = new TextureRegion(new Texture("serpent/body16.png"));
        bodyTextures[17] = new TextureRegion(new Texture("serpent/body17.png"));
        bodyTextures[18] = new TextureRegion(new Texture("serpent/body18.png"));
        bodyTextures[19] = new TextureRegion(new Texture("serpent/body19.png"));
        bodyTextures[20] = new TextureRegion(new Texture("serpent/body20.png"));
        bodyTextures[21] = new TextureRegion(new Texture("serpent/body21.png"));
        bodyTextures[22] = new TextureRegion(new Texture("serpent/body22.png"));
        bodyTextures[23] = new TextureRegion(new Texture("serpent/body23.png"));
        bodyTextures[24] = new TextureRegion(new Texture("serpent/body24.png"));
        bodyTextures[25] = new TextureRegion(new Texture("serpent/body25.png"));
        bodyTextures[26] = new TextureRegion(new Texture("serpent/body26.png"));
        bodyTextures[27] = new TextureRegion(new Texture("serpent/body27.png"));
        bodyTextures[28] = new TextureRegion(new Texture("serpent/body28.png"));
        bodyTextures[29] = new TextureRegion(new Texture("serpent/body29.png"));
        bodyTextures[30] = new TextureRegion(new Texture("serpent/body30.png"));
        bodyTextures[31] = new TextureRegion(new Texture("serpent/body31.png"));
        bodyTextures[32] = new TextureRegion(new Texture("serpent/body32.png"));
        bodyTextures[33] = new TextureRegion(new Texture("serpent/body33.png"));
        bodyTextures[34] = new TextureRegion(new Texture("serpent/body34.png"));
        bodyTextures[35] = new TextureRegion(new Texture("serpent/body35.png"));
        bodyTextures[36] = new TextureRegion(new Texture("serpent/body36.png"));
        bodyTextures[37] = new TextureRegion(new Texture("serpent/body37.png"));
        bodyTextures[38] = new TextureRegion(new Texture("serpent/body38.png"));
        bodyTextures[39] = new TextureRegion(new Texture("serpent/body39.png"));
        bodyTextures[40] = new TextureRegion(new Texture("serpent/body40.png"));
        bodyTextures[41] = new TextureRegion(new Texture("serpent/body41.png"));

        headTextures[0] = new TextureRegion(new Texture("serpent/head0.png"));
        headTextures[1] = new TextureRegion(new Texture("serpent/head1.png"));
        headTextures[2] = new TextureRegion(new Texture("serpent/head2.png"));
        headTextures[3] = new TextureRegion(new Texture("serpent/head3.png"));
        headTextures[4] = new TextureRegion(new Texture("serpent/head4.png"));
        headTextures[5] = new TextureRegion(new Texture("serpent/head5.png"));
        headTextures[6] = new TextureRegion(new Texture("serpent/head6.png"));
        headTextures[7] = new TextureRegion(new Texture("serpent/head7.png"));
        headTextures[8] = new TextureRegion(new Texture("serpent/head8.png"));
        headTextures[9] = new TextureRegion(new Texture("serpent/head9.png"));
        headTextures[10] = new TextureRegion(new Texture("serpent/head10.png"));
        headTextures[11] = new TextureRegion(new Texture("serpent/head11.png"));
        headTextures[12] = new TextureRegion(new Texture("serpent/head12.png"));
        headTextures[13] = new TextureRegion(new Texture("serpent/head13.png"));
        headTextures[14] = new TextureRegion(new Texture("serpent/head14.png"));
        headTextures[15] = new TextureRegion(new Texture("serpent/head15.png"));
        headTextures[16] = new TextureRegion(new Texture("serpent/head16.png"));
        headTextures[17] = new TextureRegion(new Texture("serpent/head17.png"));
        headTextures[18] = new TextureRegion(new Texture("serpent/head18.png"));
        headTextures[19] = new TextureRegion(new Texture("serpent/head19.png"));
        headTextures[20] = new TextureRegion(new Texture("serpent/head20.png"));
        headTextures[21] = new TextureRegion(new Texture("serpent/head21.png"));
        headTextures[22] = new TextureRegion(new Texture("serpent/head22.png"));
        headTextures[23] = new TextureRegion(new Texture("serpent/head23.png"));
        headTextures[24] = new TextureRegion(new Texture("serpent/head24.png"));
        headTextures[25] = new TextureRegion(new Texture("serpent/head25.png"));
        headTextures[26] = new TextureRegion(new Texture("serpent/head26.png"));
        headTextures[27] = new TextureRegion(new Texture("serpent/body27.png"));
        headTextures[28] = new TextureRegion(new Texture("serpent/body28.png"));
        headTextures[29] = new TextureRegion(new Texture("serpent/body29.png"));
        headTextures[30] = new TextureRegion(new Texture("serpent/body30.png"));
        headTextures[31] = new TextureRegion(new Texture("serpent/body31.png"));
        headTextures[32] = new TextureRegion(new Texture("serpent/body32.png"));
        headTextures[33] = new TextureRegion(new Texture("serpent/body33.png"));
        headTextures[34] = new TextureRegion(new Texture("serpent/body34.png"));
        headTextures[35] = new TextureRegion(new Texture("serpent/body35.png"));
        headTextures[36] = new TextureRegion(new Texture("serpent/body36.png"));
        headTextures[37] = new TextureRegion(new Texture("serpent/body37.png"));
        headTextures[38] = new TextureRegion(new Texture("serpent/body38.png"));
        headTextures[39] = new TextureRegion(new Texture("serpent/body39.png"));
        headTextures[40] = new TextureRegion(new Texture("serpent/body40.png"));
        headTextures[41] = new TextureRegion(new Texture("serpent/head41.png"));

        // Each effect's images are looked up from the internal asset root.
        boxParticles.load(Gdx.files.internal("particle/box_par.p"), Gdx.files.internal(""));
        serpentParticles.load(Gdx.files.internal("particle/serpent_par.p"), Gdx.files.internal(""));
        moneyParticles.load(Gdx.files.internal("particle/money_par.p"), Gdx.files.internal(""));
        queueParticles.load(Gdx.files.internal("particle/queue_bonus_par.p"), Gdx.files.internal(""));
        boxParticles.start();
        serpentParticles.start();
        moneyParticles.start();
        queueParticles.start();

        shapeRenderer = new ShapeRenderer();

        music = Gdx.audio.newMusic(Gdx.files.internal("sound/gamewarbg.wav"));
        music.setLooping(true);
        tickSound = Gdx.audio.newSound(Gdx.files.internal("sound/ticking.mp3"));
        moneySound = Gdx.audio.newSound(Gdx.files.internal("sound/money.mp3"));
        moneySpendSound = Gdx.audio.newSound(Gdx.files.internal("sound/moneyspend.mp3"));
        bonusSound = Gdx.audio.newSound(Gdx.files.internal("sound/bonus.mp3"));
        boxCarpSound = Gdx.audio.newSound(Gdx.files.internal("sound/boxcarp.mp3"));
        boxFireSound = Gdx.audio.newSound(Gdx.files.internal("sound/boxfires.mp3"));
        queueSound = Gdx.audio.newSound(Gdx.files.internal("sound/queue.mp3"));
        gameOverSound = Gdx.audio.newSound(Gdx.files.internal("sound/gameover.mp3"));
        comboSound = Gdx.audio.newSound(Gdx.files.internal("sound/combo.wav"));
        resetGame();
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Back, Backslash and Backspace all go back. Returning false leaves the key unconsumed.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.BACKSLASH || keycode == Input.Keys.BACKSPACE) {
            handleBack();
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    /**
     * Returning true consumes touch-down events. Screens read touches by polling Gdx.input and
     * touchPos instead of through these callbacks.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Entry point for each frame. The camera and projections are updated and touchPos is
     * unprojected before any screen code reads them. The clock then advances and the
     * once-per-second counters run. Then the active screen runs, particles are drawn in Game and
     * the shop, the language and exit screens draw, and border rectangles cover everything outside
     * the 1080 by 1920 field.
     */
    @Override
    public void render() {
        Gdx.gl.glClearColor(0.1f, 0.2f, 0.2f, 0.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        shapeRenderer.setProjectionMatrix(camera.combined);
        touchPos.set(Gdx.input.getX(), Gdx.input.getY(), 0.0f);
        camera.unproject(touchPos);
        float deltaTime = Gdx.graphics.getDeltaTime();
        time += deltaTime;
        float breathe = time % 3.0f < 1.5f ? time % 1.5f : 1.5f - time % 1.5f;

        // The splash shows for 3 seconds. It then moves to language selection when no language is
        // stored, otherwise to the title screen, and starts the music if enabled.
        if (time > 3.0f && state == PlayType.Loading) {
            if (language == 0) {
                state = PlayType.SelectLanguage;
            } else {
                state = PlayType.Login;
            }
            if (musicOn) {
                music.setVolume(0.12f);
                music.play();
            }
        }

        // True on the frame where the clock passes a whole second, because the remainder wraps
        // below that frame's delta. With 16 ms frames, a time of 5.01 gives 0.01, which is under
        // 0.016.
        if (time % 1.0f < deltaTime) {
            ++coinCounter;
            if (exitCooldown > 0) {
                --exitCooldown;
            }
        }

        // Happens only when the persisted counter reaches 1, which means once on a fresh install.
        // It plays the coin sound, saves, and shows the hint for 100 to 129 coins. Raising the
        // counter to 2 keeps it from repeating.
        if (coinCounter == 1) {
            if (soundOn) moneySound.play();
            ++coinCounter;
            savePreferences();
            if (money >= 100 && money < 130) {
                hintVisible = true;
            }
        }

        // The revive countdown ticks once per second with a sound. Reaching -1 while still in GoOn
        // ends the run.
        if (time % 1.0f < deltaTime && goOnCountdown > -1) {
            --goOnCountdown;
            if (soundOn) boxCarpSound.play(0.3f);
            if (goOnCountdown == -1 && state == PlayType.GoOn) {
                endGame();
            }
        }

        // The counter is checked every frame, so during each second it spends on a multiple of 20
        // it is written and flushed on every frame.
        if (coinCounter % 20 == 0) {
            prefs.putInteger("intCounterMoney", coinCounter);
            prefs.flush();
        }

        if (state == PlayType.Login) {
            updateLogin();
        }

        if (state == PlayType.Development) {
            updateDevelopment();
        }

        if (state == PlayType.Game || state == PlayType.GameOver || state == PlayType.GoOn || state == PlayType.Pause) {
            updateGame();
        }

        // Revives in place. It clears the field, moves the head 200 units back, restores the
        // length to canCount and redraws the trail straight down. The slowdown becomes (speed - 7)
        // * 5 seconds, so speed 12 gives 25 seconds. touchPos and dragStart are set to the head so
        // steering starts from where it stands.
        if (state == PlayType.GoOn && restartRequested) {
            state = PlayType.Game;
            pauseCount = 0;
            lastSerpentX = 0;
            dragStart.x = -1;
            goOnCountdown = -1;
            restartRequested = false;
            time = 0;
            snakeLength = canCount;
            magnetTimer = 0;
            doubleTimer = 0;
            sandwatchTimer = 0;
            superTimer = 0;
            specialSpawned = false;
            slowdownTimer = (speed - 7) * 5;
            blocks.clear();
            serpentPos.y -= 200.0f;
            touchPos.set(serpentPos);
            dragStart.set(serpentPos);

            for (int i = 0; i <= 600; i++) {
                trail[i][0] = serpentPos.x;
                trail[i][1] = serpentPos.y - bodyTextures[serpentIndex].getRegionHeight() * i / 10;
            }

            serpentParticles.setPosition(-1000, -1000);
            queueParticles.setPosition(-1000, -1000);
            boxParticles.setPosition(-1000, -1000);
            moneyParticles.setPosition(-1000, -1000);
        }

        batch.begin();

        if (state == PlayType.Loading) {
            batch.draw(tileTextures[38], 15 + (1080 - tileTextures[38].getRegionWidth() * 1.2f) / 2, (float) camera.position.y - 100, 1.2f * tileTextures[38].getRegionWidth(), 1.2f * tileTextures[38].getRegionHeight());
        }

        if (state == PlayType.Game || state == PlayType.Development) {
            boxParticles.draw(batch);
            serpentParticles.draw(batch);
            moneyParticles.draw(batch);
            queueParticles.draw(batch);
            serpentParticles.update(Gdx.graphics.getDeltaTime());
            boxParticles.update(Gdx.graphics.getDeltaTime());
            moneyParticles.update(Gdx.graphics.getDeltaTime());
            queueParticles.update(Gdx.graphics.getDeltaTime());
        }

        batch.end();

        // Five language badges are drawn 200 units apart, badge i at camera y + 620 - 200i. Each
        // tap band is 140 tall, in line with one badge, so language 1 responds between camera y +
        // 400 and + 540.
        if (state == PlayType.SelectLanguage) {
            batch.begin();
            for (int i = 1; i <= 5; i++) {
                batch.draw(tileTextures[i + 38], (1080.0f - tileTextures[39].getRegionWidth() * 1.5f) / 2, 620 + (float) camera.position.y - i * 200, tileTextures[39].getRegionWidth() * 1.5f, tileTextures[39].getRegionHeight() * 1.5f);
            }
            batch.end();

            // The back button appears only when a language was already chosen. A first launch has
            // to pick one.
            if (language > 0) {
                drawBackButton();
            }

            if (Gdx.input.justTouched() && !touchLocked) {
                if (touchPos.x > (1080.0f - tileTextures[39].getRegionWidth() * 1.5f) / 2 - 20 &&
                        touchPos.x < 20 + (1080.0f - tileTextures[39].getRegionWidth() * 1.5f) / 2 +
                                tileTextures[39].getRegionWidth() * 1.5f &&
                        touchPos.y > (float) camera.position.y - 400 &&
                        touchPos.y < 540 + (float) camera.position.y) {

                    if (touchPos.y > 400 + (float) camera.position.y &&
                            touchPos.y < 540 + (float) camera.position.y) {
                        language = 1;
                    }

                    if (touchPos.y > 200 + (float) camera.position.y &&
                            touchPos.y < 340 + (float) camera.position.y) {
                        language = 2;
                    }

                    if (touchPos.y > (float) camera.position.y &&
                            touchPos.y < 140 + (float) camera.position.y) {
                        language = 3;
                    }

                    if (touchPos.y > (float) camera.position.y - 200 &&
                            touchPos.y < (float) camera.position.y - 60) {
                        language = 4;
                    }

                    if (touchPos.y > (float) camera.position.y - 400 &&
                            touchPos.y < (float) camera.position.y - 260) {
                        language = 5;
                    }

                    // Picking a language saves it and calls handleBack, which moves from
                    // SelectLanguage to Login.
                    if (language > 0) {
                        savePreferences();
                        handleBack();
                    }
                }
            } else {
                touchLocked = false;
            }
        }

        // The exit screen has two buttons: the lower one sends exitGame and the upper one
        // rateGame. Its back button appears once exitCooldown is 0 or less, and a back press more
        // than a second after entering quits through handleBack.
        if (state == PlayType.Exit) {
            batch.begin();
            batch.draw(tileTextures[62], 348 + 20 * breathe, (float) camera.position.y - 390 + 20 * breathe, 384 - 40 * breathe, 384 - 40 * breathe);
            batch.draw(tileTextures[64], 348 + 20 * breathe, 66 + (float) camera.position.y + 20 * breathe, 384 - 40 * breathe, 384 - breathe * 40);
            batch.end();

            if (exitCooldown <= 0) {
                drawBackButton();
            }

            if (Gdx.input.justTouched() && touchPos.x > 348 && touchPos.x < 732) {
                if (touchPos.y > (float) camera.position.y - 390 &&
                        touchPos.y < (float) camera.position.y - 6) {
                    callback.exitGame();
                }

                if (touchPos.y > 66 + (float) camera.position.y &&
                        touchPos.y < 450 + (float) camera.position.y) {
                    callback.rateGame();
                }
            }
        }

        // Dark side and top/bottom strips mask everything outside the 1080 by 1920 play area,
        // which shows on screens with other aspect ratios.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0.1f, 0.2f, 0.3f, 0.0f);
        shapeRenderer.rect(-15, (float) camera.position.y - 2500, 10, 5000);
        shapeRenderer.rect(1085, (float) camera.position.y - 2500, 10, 5000);
        shapeRenderer.rect(-85, (float) camera.position.y - 2500, 40, 5000);
        shapeRenderer.rect(1125, (float) camera.position.y - 2500, 40, 5000);
        shapeRenderer.setColor(0.1f, 0.2f, 0.3f, 0.0f);
        shapeRenderer.rect(0, 960 + (float) camera.position.y, 1080, 2000);
        shapeRenderer.rect(0, (float) camera.position.y - 2960, 1080, 2000);
        shapeRenderer.setColor(0.1f, 0.3f, 0.4f, 0.0f);
        shapeRenderer.rect(-45, (float) camera.position.y - 2500, 30, 5000);
        shapeRenderer.rect(1095, (float) camera.position.y - 2500, 30, 5000);
        shapeRenderer.rect(0, 970 + (float) camera.position.y, 1080, 10);
        shapeRenderer.rect(0, (float) camera.position.y - 980, 1080, 10);
        shapeRenderer.setColor(0.075f, 0.015f, 0.075f, 0.0f);
        shapeRenderer.rect(-585, (float) camera.position.y - 2500, 500, 5000);
        shapeRenderer.rect(1165, (float) camera.position.y - 2500, 500, 5000);
        shapeRenderer.end();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Frees the batch, particle effects, renderer and audio, then every texture. The loop runs to
     * 72 but only reaches body, head and digit slots below their array sizes, and it skips empty
     * tile slots.
     */
    @Override
    public void dispose() {
        batch.dispose();
        serpentParticles.dispose();
        boxParticles.dispose();
        moneyParticles.dispose();
        queueParticles.dispose();
        shapeRenderer.dispose();
        music.dispose();
        gameOverSound.dispose();
        boxFireSound.dispose();
        queueSound.dispose();
        boxCarpSound.dispose();
        bonusSound.dispose();
        moneySound.dispose();
        moneySpendSound.dispose();
        tickSound.dispose();
        gameOverSound.dispose();
        comboSound.dispose();

        for (int i = 0; i < 72; i++) {
            if (tileTextures[i] != null) tileTextures[i].getTexture().dispose();
            if (i < 42) bodyTextures[i].getTexture().dispose();
            if (i < 42) headTextures[i].getTexture().dispose();
            if (i < 11) digitTextures[i].getTexture().dispose();
        }
    }

    /**
     * A spawned object on the field. type selects its branch in updateGame. count holds a box's
     * health, a length pickup's amount, a power-up's kind or 1 for a coin, with 0 or less meaning
     * consumed. row and column name its 216-unit cell, and offsetX and offsetY hold the magnet's
     * pull.
     */
    static class Block {
        int special = 0;
        int type = 0;
        float offsetX = 0;
        float offsetY = 0;
        int row = 0;
        int count = 0;
        int column = 0;

        public Block(int blockType, int rowIndex, int colIndex, int value) {
            type = blockType;
            count = value;
            column = colIndex;
            row = rowIndex;
            // Outside super mode, while no special block exists, a block with a value from 20 to
            // 29 becomes special when random(100), which ranges 0 to 100, is under 35: a chance of
            // 35 in 101. Only boxes are spawned with values in that range.
            if (SnakeCrushBlock.superTimer <= 0.0f && !SnakeCrushBlock.specialSpawned &&
                    value >= 20 && value < 30 && MathUtils.random(100) < 35) {
                special = 1;
                SnakeCrushBlock.specialSpawned = true;
            } else {
                special = 0;
            }
        }
    }

    /**
     * Screens and phases that render dispatches on. Loading is the start-up splash, Login the
     * title menu, Development the shop and GoOn the revive offer after a lost run.
     */
    enum PlayType {Login, Development, Loading, Game, GameOver, GoOn, Pause, SelectLanguage, Exit}
}

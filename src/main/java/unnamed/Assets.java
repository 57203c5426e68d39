/*
 * Keeps the game's images, sprites, sprite models, text renderers, sound players and localized
 * strings in public static fields, loaded lazily in two groups. loadMenu fills the menu group and
 * unloadMenu clears most of it. loadGame fills the game group and calls
 * RunLoop.getInstance().requestPaint with a growing progress value between steps, so RunLoop.init
 * must already have run. unloadGame clears part of that group. Every load step runs only while its
 * field is null, so calling a load method again keeps what is already loaded and retries only what
 * is missing. The four-entry path tables and characterNames are indexed in parallel by character
 * index 0 to 3.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

public final class Assets
{
  public static Image menuBackground = null;

  /**
   * Seven frames, filled by loadMenu from /menuanimated0.png through /menuanimated6.png.
   */
  public static Image[] menuAnimFrames = null;

  public static TextRenderer mainMenuMap = null;
  public static TextRenderer mainMenuSelMap = null;
  /**
   * scoreMap and scoreMapAlt both read /score.map; which second argument scoreMapAlt gets depends
   * on whether loadMenu or loadGame creates it first.
   */
  public static TextRenderer scoreMap = null;
  public static TextRenderer scoreMapAlt = null;
  public static TextRenderer sayMap = null;

  public static SoundPlayer menuMusic = null;
  public static SoundPlayer swingMusic = null;

  public static Sprite commandSprite = null;

  public static Image gameBackground = null;
  public static Image welcomeScreen = null;

  public static Image crossImage = null;
  public static Image speakBox = null;
  public static Image speakBoxLeft = null;
  public static Image priceImage = null;

  /**
   * One head model per character in headModelPaths order, each set to sequence 0 by loadGame.
   */
  public static SpriteModel[] headModels = null;
  private static final String[] headModelPaths =
  {
    "/ziad_head.mdl",
    "/dana_head.mdl",
    "/mia_head.mdl",
    "/luna_head.mdl"
  };

  /**
   * One body model per character in modelPaths order, each set to sequence 1 by loadGame.
   */
  public static SpriteModel[] models = null;
  private static final String[] modelPaths =
  {
    "/ziad.mdl",
    "/dana.mdl",
    "/mia.mdl",
    "/luna.mdl"
  };

  /**
   * Entry i pairs the data file spritePaths[i] with the image spriteImagePaths[i] through
   * buildSprite.
   */
  public static Sprite[] sprites = null;
  private static final String[] spritePaths =
  {
    "/ziad.ebin",
    "/dana.ebin",
    "/mia.ebin",
    "/luna.ebin"
  };
  private static final String[] spriteImagePaths =
  {
    "/ziad.png",
    "/dana.png",
    "/mia.png",
    "/luna.png"
  };

  public static Sprite boxSprite = null;

  public static Sprite initNoSprite = null;
  public static Sprite trueNoSprite = null;
  public static Sprite falseNoSprite = null;
  public static Sprite hintNoSprite = null;
  public static TextRenderer clockNoMap = null;
  public static TextRenderer pauseMenuMap = null;

  public static SoundPlayer rollingMusic = null;
  public static SoundPlayer swing1Music = null;
  public static SoundPlayer selectMusic = null;

  /**
   * Each per-character hint array holds four entries, one per character index, filled by
   * fillHints; infoLines instead holds six lines split from one translation.
   */
  public static String[] wsHints = null;
  public static String[] infoLines = null;
  public static String[] menuHints = null;
  public static String[] infoHints = null;
  public static String[] errorHints = null;
  public static String[] acceptHints = null;
  public static String[] rejectHints = null;
  public static String[] congratsHints = null;
  public static String[] scoreHints = null;

  /**
   * Part of every hint key built by fillHints and indexed by the hint array's index, so any hint
   * array passed there must have at most four entries or the lookup throws
   * ArrayIndexOutOfBoundsException.
   */
  private static final String[] characterNames =
  {
    "ZIAD",
    "DANA",
    "MIA",
    "LUNA"
  };

  /**
   * Reads the raw sprite data, then the image, and hands both to the Sprite constructor.
   */
  private static Sprite buildSprite(String imagePath, String dataPath)
  {
    byte[] bytes = SpriteModel.readBytes(dataPath);
    Image image = SpriteModel.loadImage(imagePath);
    return new Sprite(image, bytes);
  }

  /**
   * Fills every slot of hints with a translated key, for example index 1 with suffix "WS" looks up
   * "HINT_DANA_WS".
   */
  private static void fillHints(String[] hints, String suffix)
  {
    for (int index = 0; index < hints.length; index++)
    {
      hints[index] = Localization.translate("HINT_" + characterNames[index] + "_" + suffix);
    }
  }

  /**
   * Loads the menu images, text renderers, music and command sprite, skipping any that already
   * exist.
   */
  public static void loadMenu()
  {
    if (menuBackground == null)
    {
      menuBackground = SpriteModel.loadImage("/menubg.png");
    }

    int frameIndex;
    if (menuAnimFrames == null)
    {
      menuAnimFrames = new Image[7];
      for (frameIndex = 0; frameIndex < menuAnimFrames.length; frameIndex++)
      {
        String framePath = "/menuanimated" + frameIndex + ".png";
        menuAnimFrames[frameIndex] = SpriteModel.loadImage(framePath);
      }
    }

    if (mainMenuMap == null)
    {
      // The second argument is passed straight to TextRenderer.create; loadMenu builds scoreMapAlt
      // with 1 while every other renderer here uses 0.
      mainMenuMap = TextRenderer.create("/mainmenu.map", 0);
    }

    if (mainMenuSelMap == null)
    {
      mainMenuSelMap = TextRenderer.create("/mainmenu_s.map", 0);
    }

    if (scoreMap == null)
    {
      scoreMap = TextRenderer.create("/score.map", 0);
    }

    if (scoreMapAlt == null)
    {
      scoreMapAlt = TextRenderer.create("/score.map", 1);
    }

    if (sayMap == null)
    {
      sayMap = TextRenderer.create("/say.map", 0);
    }

    // A failed sound load is only printed and the field stays null, so the next loadMenu call
    // tries again, and unloadMenu checks for null before closing.
    if (menuMusic == null)
    {
      try
      {
        menuMusic = SoundPlayer.create("/menu.mid");
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      catch (MediaException e)
      {
        e.printStackTrace();
      }
    }

    if (swingMusic == null)
    {
      try
      {
        swingMusic = SoundPlayer.create("/swing2.mid");
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      catch (MediaException e)
      {
        e.printStackTrace();
      }
    }

    if (commandSprite == null)
    {
      Image image = SpriteModel.loadImage("/command.png");
      commandSprite = new Sprite(5, 1, image);
    }
  }

  /**
   * Must follow a loadMenu call, because the loop reads menuAnimFrames.length and throws
   * NullPointerException if the array is null. sayMap, scoreMapAlt and commandSprite are left
   * loaded.
   */
  public static void unloadMenu()
  {
    menuBackground = null;

    for (int frameIndex = 0; frameIndex < menuAnimFrames.length; frameIndex++)
    {
      menuAnimFrames[frameIndex] = null;
    }

    menuAnimFrames = null;
    mainMenuMap = null;
    mainMenuSelMap = null;
    scoreMap = null;

    // The player is closed before its reference is dropped; the null check covers a player whose
    // creation failed.
    if (menuMusic != null)
    {
      menuMusic.close();
    }
    menuMusic = null;
    if (swingMusic != null)
    {
      swingMusic.close();
    }
    swingMusic = null;
  }

  /**
   * Loads the game resources in order, reporting a cumulative progress value after most steps.
   * Tracing the increments gives 2, 4, 6, 8, 10, 12, then 20, 26, 32, 35, 38, 44, 47, 49 and
   * finally 50 before the music loads.
   */
  public static void loadGame()
  {
    int progressStep = 0;

    if (gameBackground == null)
    {
      gameBackground = SpriteModel.loadImage("/gamebg.png");
    }

    // requestPaint repaints and services the repaint right away, so the loading overlay shows this
    // value before the next blocking load starts.
    progressStep += 2;
    RunLoop.getInstance().requestPaint(progressStep);

    if (welcomeScreen == null)
    {
      welcomeScreen = SpriteModel.loadImage("/welcomescreen.png");
    }

    progressStep += 2;
    RunLoop.getInstance().requestPaint(progressStep);

    if (crossImage == null)
    {
      crossImage = SpriteModel.loadImage("/cross.png");
    }

    progressStep += 2;
    RunLoop.getInstance().requestPaint(progressStep);

    if (speakBox == null)
    {
      speakBox = SpriteModel.loadImage("/speakbox.png");
    }

    progressStep += 2;
    RunLoop.getInstance().requestPaint(progressStep);

    if (speakBoxLeft == null)
    {
      speakBoxLeft = SpriteModel.loadImage("/speakboxl.png");
    }

    progressStep += 2;
    RunLoop.getInstance().requestPaint(progressStep);

    if (priceImage == null)
    {
      priceImage = SpriteModel.loadImage("/price.png");
    }

    progressStep += 2;
    RunLoop.getInstance().requestPaint(progressStep);

    int modelIndex;
    // Each head model is constructed from its path, loaded, and then set to sequence 0 before the
    // next one starts.
    if (headModels == null)
    {
      headModels = new SpriteModel[4];
      for (modelIndex = 0; modelIndex < headModels.length; modelIndex++)
      {
        if (headModels[modelIndex] == null)
        {
          headModels[modelIndex] = new SpriteModel(headModelPaths[modelIndex]);
          headModels[modelIndex].load();
          headModels[modelIndex].setSequence(0);
        }
      }
    }

    progressStep += 8;
    RunLoop.getInstance().requestPaint(progressStep);

    if (models == null)
    {
      models = new SpriteModel[4];
      for (modelIndex = 0; modelIndex < models.length; modelIndex++)
      {
        if (models[modelIndex] == null)
        {
          models[modelIndex] = new SpriteModel(modelPaths[modelIndex]);
          models[modelIndex].load();
          models[modelIndex].setSequence(1);
        }
      }
    }

    progressStep += 6;
    RunLoop.getInstance().requestPaint(progressStep);

    if (sprites == null)
    {
      sprites = new Sprite[4];
      for (int spriteIndex = 0; spriteIndex < sprites.length; spriteIndex++)
      {
        if (sprites[spriteIndex] == null)
        {
          sprites[spriteIndex] = buildSprite(spriteImagePaths[spriteIndex], spritePaths[spriteIndex]);
        }
      }
    }

    progressStep += 6;
    RunLoop.getInstance().requestPaint(progressStep);

    if (boxSprite == null)
    {
      Image image = SpriteModel.loadImage("/box.png");
      boxSprite = new Sprite(1, 4, image);
    }

    progressStep += 3;
    RunLoop.getInstance().requestPaint(progressStep);

    // The three number sprites built with buildSprite share the /gameno.ebin data and differ only
    // in their image.
    if (initNoSprite == null)
    {
      initNoSprite = buildSprite("/initno.png", "/gameno.ebin");
    }

    progressStep += 3;
    RunLoop.getInstance().requestPaint(progressStep);

    if (trueNoSprite == null)
    {
      trueNoSprite = buildSprite("/trueno.png", "/gameno.ebin");
    }

    if (falseNoSprite == null)
    {
      falseNoSprite = buildSprite("/falseno.png", "/gameno.ebin");
    }

    if (hintNoSprite == null)
    {
      Image image = SpriteModel.loadImage("/hintno.png");
      // hintNoSprite is built straight from the image with the values 9 and 1, without a data
      // file.
      hintNoSprite = new Sprite(9, 1, image);
    }

    if (clockNoMap == null)
    {
      clockNoMap = TextRenderer.create("/clockno.map", 0);
    }

    progressStep += 6;
    RunLoop.getInstance().requestPaint(progressStep);

    if (pauseMenuMap == null)
    {
      pauseMenuMap = TextRenderer.create("/pausemenu.map", 0);
    }

    // Only runs when loadMenu has not created scoreMapAlt, and then it is built with 0 instead of
    // loadMenu's 1.
    if (scoreMapAlt == null)
    {
      scoreMapAlt = TextRenderer.create("/score.map", 0);
    }

    if (scoreMap == null)
    {
      scoreMap = TextRenderer.create("/score.map", 0);
    }

    progressStep += 3;
    RunLoop.getInstance().requestPaint(progressStep);

    if (wsHints == null)
    {
      wsHints = new String[4];
      fillHints(wsHints, "WS");
    }

    // The INFO translation is split on '*' and must give at least six pieces, or elementAt throws
    // ArrayIndexOutOfBoundsException; extra pieces are ignored.
    if (infoLines == null)
    {
      infoLines = new String[6];

      String infoText = Localization.translate("INFO");
      Vector splitLines = Sprite.splitString(infoText, '*');

      for (int lineIndex = 0; lineIndex < infoLines.length; lineIndex++)
      {
        infoLines[lineIndex] = (String)splitLines.elementAt(lineIndex);
      }
    }

    if (menuHints == null)
    {
      menuHints = new String[4];
      fillHints(menuHints, "MENU");
    }

    if (infoHints == null)
    {
      infoHints = new String[4];
      fillHints(infoHints, "INFO");
    }

    if (errorHints == null)
    {
      errorHints = new String[4];
      fillHints(errorHints, "ERROR");
    }

    progressStep += 2;
    RunLoop.getInstance().requestPaint(progressStep);

    if (acceptHints == null)
    {
      acceptHints = new String[4];
      fillHints(acceptHints, "ACCEPT");
    }

    if (rejectHints == null)
    {
      rejectHints = new String[4];
      fillHints(rejectHints, "REJECT");
    }

    if (congratsHints == null)
    {
      congratsHints = new String[4];
      // The suffix becomes part of the localization key exactly as written, so it has to match the
      // key in the translation data.
      fillHints(congratsHints, "CONGRADULATION");
    }

    if (scoreHints == null)
    {
      scoreHints = new String[4];
      fillHints(scoreHints, "SCORE");
    }

    // Progress reaches 50 here; the music loads below report no further progress.
    progressStep += 1;
    RunLoop.getInstance().requestPaint(progressStep);

    if (rollingMusic == null)
    {
      try
      {
        rollingMusic = SoundPlayer.create("/rolling.mid");
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      catch (MediaException e)
      {
        e.printStackTrace();
      }
    }

    if (swing1Music == null)
    {
      try
      {
        swing1Music = SoundPlayer.create("/swing1.mid");
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      catch (MediaException e)
      {
        e.printStackTrace();
      }
    }

    if (selectMusic == null)
    {
      try
      {
        selectMusic = SoundPlayer.create("/select.mid");
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      catch (MediaException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Must follow loadGame, because the loop reads models.length and indexes sprites and the hint
   * arrays, which throw NullPointerException when null. crossImage, speakBox, speakBoxLeft,
   * priceImage, headModels, boxSprite, hintNoSprite, clockNoMap, pauseMenuMap and scoreMap stay
   * loaded.
   */
  public static void unloadGame()
  {
    gameBackground = null;
    welcomeScreen = null;

    for (int characterIndex = 0; characterIndex < models.length; characterIndex++)
    {
      sprites[characterIndex] = null;
      // Each model is unloaded through its own method before the array entry is dropped.
      models[characterIndex].unload();
      models[characterIndex] = null;
      wsHints[characterIndex] = null;
      infoHints[characterIndex] = null;
      acceptHints[characterIndex] = null;
      rejectHints[characterIndex] = null;
      congratsHints[characterIndex] = null;
      scoreHints[characterIndex] = null;
    }

    for (int lineIndex = 0; lineIndex < infoLines.length; lineIndex++)
    {
      infoLines[lineIndex] = null;
    }

    infoLines = null;
    sprites = null;
    models = null;
    menuHints = null;
    wsHints = null;
    infoHints = null;
    errorHints = null;
    acceptHints = null;
    rejectHints = null;
    congratsHints = null;
    scoreHints = null;
    initNoSprite = null;
    trueNoSprite = null;
    falseNoSprite = null;
    scoreMapAlt = null;

    if (rollingMusic != null)
    {
      rollingMusic.close();
    }
    rollingMusic = null;
    if (swing1Music != null)
    {
      swing1Music.close();
    }
    swing1Music = null;
    if (selectMusic != null)
    {
      selectMusic.close();
    }
    selectMusic = null;
  }
}

/*
 * Contract for each screen: scene ids used by Main.createScene, plus progress loading, pause and
 * release.
 */
package unnamed;

public interface Scene {
  int SCENE_HIGHSCORE = 8;
  int SCENE_END = 4;
  int SCENE_GAME = 3;
  int SCENE_ENTERNAME = 7;
  int SCENE_MENU = 1;

  public int getProgress();

  public void load(int progress);

  public void pause();

  public void release();
}

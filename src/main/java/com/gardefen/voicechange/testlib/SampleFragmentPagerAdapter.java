/*
 * Supplies the pager with three fixed pages: games, apps and kids. Each page is built on demand
 * from a hardcoded list of ItemRef entries. That list is passed to PageFragment.newInstance
 * together with the matching PageType value. Page positions are set by three public constants,
 * which LinkActivity also reads to choose colors. The tab titles come from an array in the same
 * order, and the item lists are kept in public fields.
 */
package com.gardefen.voicechange.testlib;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gardefen.voicechange.R;

import java.util.ArrayList;

public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page positions; they must stay in step with the order of tabTitles, the cases in getItem and
     * PAGE_COUNT.
     */
    final public static int GAME_FRAGMENT = 0;
    final public static int APP_FRAGMENT = 1;
    final public static int KID_FRAGMENT= 2;
    /**
     * Equals the number of position constants and titles; raising it without adding a case makes
     * getItem return null and getPageTitle index past the end of tabTitles.
     */
    final int PAGE_COUNT = 3;

    /**
     * Indexed directly by position, so 0 gives "Games", 1 gives "Apps" and 2 gives "Kids".
     */
    private String tabTitles[] = new String[]{"Games", "Apps", "Kids"};
    public ArrayList<ItemRef> gameRef;
    public ArrayList<ItemRef> appRef;
    public ArrayList<ItemRef> kidRef;

    /**
     * Only appRef and kidRef are created here; gameRef stays null until getItem builds the games
     * page.
     */
    public SampleFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        appRef = new ArrayList<>();
        kidRef =  new ArrayList<>();
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        PageFragment fragment = null;
        switch (position){
            case GAME_FRAGMENT:
                // Each entry takes a drawable, a display name, a description, the page's type
                // value and an identifier string.
                ItemRef gameRef1 = new ItemRef(R.drawable.g_word_puzzle,"Word Brain Puzzle", "Great exercise for the brains to find the hidden words. Vocabulary fun game with hundred of topic.",PageType.GAME.getValue(),"com.gardefen.wordpuzzle");
                ItemRef gameRef2 = new ItemRef(R.drawable.g_2048plus,"2048 Plus", "This 2048 game has multiple level as 3x3, 4x4, 5x5, 6x6, 8x8. Join the numbers and get to the 2048 tile.",PageType.GAME.getValue(),"com.gardefen.plus2048");
                ItemRef gameRef3 = new ItemRef(R.drawable.g_puzzle_newyork,"Puzzles - New York", "Touristic photos with the greatest city in the world, the city that never sleeps.",PageType.GAME.getValue(),"com.gardefen.PuzzleNewYork");
                ItemRef gameRef4 = new ItemRef(R.drawable.g_puzzle_bedroom,"Puzzles - Bedroom", "Puzzle Bedroom contains a collection of wonderful pictures and spontaneity of girl bedrooms.",PageType.GAME.getValue(),"com.gardefen.PuzzleBedRoom");
                ItemRef gameRef5 = new ItemRef(R.drawable.g_puzzle_flower,"Puzzles - Flower ", "Puzzles Flower as a album with more beautifully photo of nature.",PageType.GAME.getValue(),"com.gardefen.PuzzleFlowers");
                ItemRef gameRef6 = new ItemRef(R.drawable.g_puzzle_sea,"Puzzles - Sea ", "An entertaining and educational game which introduces various marine creatures, ocean, sea.",PageType.GAME.getValue(),"com.gardefen.PuzzleSea");
                // The games list is replaced with a new list every time this case runs.
                gameRef = new ArrayList<>();
                gameRef.add(gameRef1);
                gameRef.add(gameRef2);
                gameRef.add(gameRef3);
                gameRef.add(gameRef4);
                gameRef.add(gameRef5);
                gameRef.add(gameRef6);
                fragment = PageFragment.newInstance(gameRef,PageType.GAME.getValue());
                break;
            case APP_FRAGMENT:
                ItemRef appRef1 = new ItemRef(R.drawable.a_video_downloader,"Vtube Video Downloader", "Fastest and easily download videos , protect your videos on devices.",PageType.APP.getValue(),"com.gardefen.downloadvideo");
                ItemRef appRef2 = new ItemRef(R.drawable.a_funny_voice_changer,"Funny Voice Changer", "Record your voice and apply any effect you want with voice modulator.",PageType.APP.getValue(),"com.gardefen.voicechange");
                ItemRef appRef3 = new ItemRef(R.drawable.a_best_flashlight,"Best FlashLight", "No need to carry a real torch, just download this brightest flash light app & kill the darkness.",PageType.APP.getValue(),"com.gardefen.flashlight");
                // These entries are appended to the list created in the constructor.
                appRef.add(appRef1);
                appRef.add(appRef2);
                appRef.add(appRef3);

                fragment = PageFragment.newInstance(appRef,PageType.APP.getValue());
                break;
            case KID_FRAGMENT:
                ItemRef kidRef1 = new ItemRef(R.drawable.k_piano,"Piano Cute", "This app teaches your kid learn how to find music keys and play piano.",PageType.KID.getValue(),"com.gardefen.piano");
                ItemRef kidRef2 = new ItemRef(R.drawable.k_kidcolor,"Learning Color Game For Kid", "Funny game! kid will learn to name colors, different objects like animals, vehicles and fruits.",PageType.KID.getValue(),"com.gardefen.learningcolor");
                ItemRef kidRef3 = new ItemRef(R.drawable.k_soundanimal,"Sound Animal", "A free educational application that helps young children learn the animals and their sound.",PageType.KID.getValue(),"com.gardefen.animalsound");
                ItemRef kidRef4 = new ItemRef(R.drawable.k_draw_color,"Kids Paint - Drawing Color", "Young children can draw everything with 24 beautiful brushes, such as glow, neon, rainbow, crayon...",PageType.KID.getValue(),"com.gardefen.color");
                kidRef.add(kidRef1);
                kidRef.add(kidRef2);
                kidRef.add(kidRef3);
                kidRef.add(kidRef4);

                fragment =  PageFragment.newInstance(kidRef,PageType.KID.getValue());
                break;
        }
        // Stays null for any position other than the three constants; getCount keeps the pager
        // from requesting such positions.
        return  fragment;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // There is no bounds check, so the position must be in the range 0 to 2.
        return tabTitles[position];
    }
}

/*
 * Fills up to four grid cells from the start of SystemValue's list, reusing PlayActivity's binding
 * for each cell.
 */
package com.galtelor.client.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galtelor.base.SystemValue;

import object.gfvison.client.R;

/**
 * The first four cameras in a 2x2 grid.
 */
public class FourPlayActivity extends Activity {
    private static final int[] CELLS = {R.id.cell0, R.id.cell1, R.id.cell2, R.id.cell3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.four_play);
        // Both bounds are checked, so with two cameras only cell0 and cell1 are filled and the
        // other cells keep their layout defaults.
        for (int i = 0; i < CELLS.length && i < SystemValue.getCount(); i++) {
            PlayActivity.showCamera(findViewById(CELLS[i]), SystemValue.getCameraItem(i));
        }
    }
}

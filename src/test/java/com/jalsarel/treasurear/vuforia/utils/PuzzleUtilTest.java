package com.jalsarel.treasurear.vuforia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class PuzzleUtilTest {

    @Test
    public void countsRightPlacesAsAAndWrongPlacesAsB() {
        List<String> target = Arrays.asList("1", "2", "3", "4");
        assertEquals(1, PuzzleUtil.getNumberA(target, Arrays.asList(1, 3, 2, 5)));
        assertEquals(2, PuzzleUtil.getNumberB(target, Arrays.asList(1, 3, 2, 5)));
        assertEquals(4, PuzzleUtil.getNumberA(target, Arrays.asList(1, 2, 3, 4)));
        assertEquals(0, PuzzleUtil.getNumberB(target, Arrays.asList(1, 2, 3, 4)));
        assertEquals(0, PuzzleUtil.getNumberA(target, Arrays.asList(5, 6, 7, 8)));
    }
}

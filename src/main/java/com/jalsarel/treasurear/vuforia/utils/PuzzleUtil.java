/*
 * Scores a guess against a target for a number-guessing game; both counts walk target's indices
 * and compare each answer Integer by its decimal string.
 */
package com.jalsarel.treasurear.vuforia.utils;

import java.util.List;

/**
 * 猜数字游戏的 A/B 计数方法
 */
public class PuzzleUtil {
    public static int getNumberA(List<String> target, List<Integer> answer) {
        int count = 0;
        for (int i = 0; i < target.size(); i++) {
            if (target.get(i).equals(answer.get(i).toString())) {
                count++;
            }
        }
        return count;
    }

    public static int getNumberB(List<String> target, List<Integer> answer) {
        int count = 0;
        for (int i = 0; i < target.size(); i++) {
            // Example: target 1,2,3 with answer 3,2,1 gives B 2 and A 1.
            if (target.contains(answer.get(i).toString()) && !target.get(i).equals(answer.get(i).toString())) {
                count++;
            }
        }
        return count;
    }
}

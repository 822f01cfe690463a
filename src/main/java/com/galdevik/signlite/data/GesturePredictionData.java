package com.galdevik.signlite.data;

public class GesturePredictionData {

	/**
     * Holds the name and score of a possible prediction.
     */
    public final String name;
    /**
     * Unlike name, score is not final and can change after construction.
     */
    public double score;

    public GesturePredictionData(String name, double score) {
        this.name = name;
        this.score = score;
    }
}

/*
 * Immutable poll: the question, the vote total as text, the yes-vote percentage, the member's vote
 * status string and an open flag. PollAdapter reads these to draw a row.
 */
package com.belrania.post;

/**
 * A poll question. voteStatus is "Voted" or "NoVoted"; yesPercent is the share of yes votes.
 */
public class Poll {
    private final String question;
    private final String totalVote;
    /**
     * Used both as ProgressBar progress and in the "% Yes" label, so the same number appears in
     * both places.
     */
    private final int yesPercent;
    private final String voteStatus;
    private final boolean open;

    public Poll(String question, String totalVote, int yesPercent, String voteStatus, boolean open) {
        this.question = question;
        this.totalVote = totalVote;
        this.yesPercent = yesPercent;
        this.voteStatus = voteStatus;
        this.open = open;
    }

    public String getQuestion() {
        return question;
    }

    public String getTotalVote() {
        return totalVote;
    }

    public int getYesPercent() {
        return yesPercent;
    }

    public String getVoteStatus() {
        return voteStatus;
    }

    public boolean isOpen() {
        return open;
    }
}

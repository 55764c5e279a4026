/*
 * Binds each Poll to a poll_item row and inflates a new row only when no recycled view is passed
 * in. The question, the vote total, the yes-percent bar and its label come straight from the Poll.
 * A state line joins Open or Closed with a note when the member has voted.
 */
package com.belrania.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrania.iebapp.R;

import java.util.ArrayList;

/**
 * Poll rows: the question, the total votes, the share of "yes" votes and whether the poll is open.
 */
public class PollAdapter extends ArrayAdapter<Poll> {

    public PollAdapter(Context context, ArrayList<Poll> polls, ViewGroup rootView) {
        // Resource id 0 is passed because getView inflates rows itself instead of using
        // ArrayAdapter's default layout.
        super(context, 0, polls);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.poll_item, parent, false);
        }
        Poll poll = getItem(position);
        ((TextView) convertView.findViewById(R.id.poll_question)).setText(poll.getQuestion());
        ((TextView) convertView.findViewById(R.id.poll_total_vote)).setText("Total votes: " + poll.getTotalVote());
        ((ProgressBar) convertView.findViewById(R.id.poll_yes_bar)).setProgress(poll.getYesPercent());
        ((TextView) convertView.findViewById(R.id.poll_yes_percent)).setText(poll.getYesPercent() + "% Yes");
        String state = poll.isOpen() ? "Open" : "Closed";
        // Only the exact string "Voted" adds the note; for example, a closed poll with that status
        // shows "Closed, you have voted". "NoVoted", null or any other value leaves just Open or
        // Closed.
        if ("Voted".equals(poll.getVoteStatus())) {
            state += ", you have voted";
        }
        ((TextView) convertView.findViewById(R.id.poll_state)).setText(state);
        return convertView;
    }
}

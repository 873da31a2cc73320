/*
 * Shows one poll loaded from the remote API and sends the user's vote when an alternative is
 * tapped. onCreateView inflates the layout, binds the views, installs the click listener and then
 * requests the current poll; the success callback fills the title and list and remembers the poll
 * id. The fragment fields pollId and _context are shared between the two callbacks, and tapping a
 * row needs pollId, which is only set once the poll has loaded. After a vote succeeds the poll id
 * is saved to the profile, so the next load of the same poll shows the empty view.
 */
package se.ja1984.twee.Activities.Poll;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.ja1984.twee.Activities.Services.ApiService;
import se.ja1984.twee.Activities.Services.ProfileService;
import se.ja1984.twee.R;
import se.ja1984.twee.adapters.PollAdapter;
import se.ja1984.twee.models.Poll;
import se.ja1984.twee.models.PollVote;

public class PollFragment extends Fragment {
    private Context _context;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.alternatives)
    ListView alternatives;
    @BindView(R.id.empty)
    RelativeLayout empty;
    @BindView(R.id.loader)
    RelativeLayout loader;
    @BindView(R.id.container)
    LinearLayout container;
    /**
     * Id of the poll currently shown; null until getPoll succeeds, and used as the target of every
     * vote.
     */
    private Long pollId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_poll, container, false);
        // The hosting activity is kept as the context for profile lookups and the list adapter
        // inside the asynchronous callbacks.
        _context = getActivity();

        // Binding must happen before alternatives is used on the next line, since the field is
        // filled by the bind call.
        ButterKnife.bind(this, rootView);
        alternatives.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The vote id comes from a tag stored on the clicked row view under the KEY_VOTEID
                // key, so it depends on how the row views are populated.
                Long voteId = (Long) view.getTag(R.string.KEY_VOTEID);
                new ApiService().voteOnPoll(pollId,
                        new PollVote(new ProfileService(_context).getUserId(), voteId), new Callback<Poll>() {
                            @Override
                            public void success(Poll poll, Response response) {
                                ProfileService profileService =
                                        new ProfileService(_context);
                                // Recording the answered poll id is what makes a later load
                                // compare equal and hide the alternatives.
                                profileService.setLastAnsweredPoll((pollId));
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
            }
        });

        new ApiService().getPoll(new Callback<Poll>() {
            @Override
            public void success(Poll poll, Response response) {
                Log.d("Success", "Japp");
                // A null body ends the callback early, leaving the loader visible and the title
                // and list empty.
                if (poll == null) return;
                loader.setVisibility(View.GONE);
                // The stored id is compared with the loaded poll id; for example, if 12 was saved
                // after a vote and the server returns poll 12 again, the empty view replaces the
                // container.
                long lastAnswered = new ProfileService(_context).getLastAnsweredPoll();
                // An already answered poll shows the empty view instead of the alternatives
                if (poll.Id == lastAnswered) {
                    empty.setVisibility(View.VISIBLE);
                    container.setVisibility(View.GONE);
                } else {
                    container.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);

                }
                // The id is stored even for an already answered poll, so pollId always matches the
                // poll whose alternatives are set below.
                pollId = poll.Id;
                title.setText(poll.Name);
                // Each alternative of the poll becomes one row of the list through PollAdapter
                // with the listitem_poll layout.
                alternatives.setAdapter(new PollAdapter(_context, R.layout.listitem_poll, poll.Alternatives));
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Error", error.getMessage() + "");
            }
        });
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


}

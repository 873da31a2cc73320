/*
 * Hooks a show screen implements to refresh its episodes, progress or tint, or to remove one
 * episode.
 */
package se.ja1984.twee.Activities.Interfaces;

import se.ja1984.twee.models.Episode;

public interface IShow {
    public void updateEpisodes();

    public void updateProgress();

    public void removeEpisode(Episode episode, int position);

    public void tintChanged();
}

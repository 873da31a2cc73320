/*
 * Turns a "season::episode::title" string into an episode number followed by the title, or returns
 * the input unchanged when it has too few parts.
 */
package se.ja1984.twee.utils;

public class EpisodeHelper {

	public String prettifyEpisodeInformation(String input) {
		
		String pretty = "";

		// Parts past the third are ignored, and a null input throws here.
		String[] data = input.split("::");

		// Expects season::episode::title
		if (data.length >= 3) {
			DateHelper dh = new DateHelper();

			String episodenum = dh.Episodenumber(data[1], data[0], "%sx%s");

			pretty = episodenum + " " + data[2];

		} else {
			pretty = input;
		}

		return pretty;
	}
}

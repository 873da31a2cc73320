/*
 * Reads TheTVDB-format XML through XMLParser at the URLs the app builds from Keys. The tests cover
 * a full series record with its episodes, a name search, and the empty results for an unknown
 * series or broken XML. StandInServer is started and its TheTVDB data reset before each test.
 * series() chains the fetch, the parse and the lookup of Series elements for the search test.
 */
package se.ja1984.twee.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.time.LocalDate;

import standin.StandInServer;

/** XMLParser against the TheTVDB stand-in, at the app's own URLs. */
@RunWith(RobolectricTestRunner.class)
public class XMLParserTest {

    private final XMLParser parser = new XMLParser();

    @Before
    public void startStandIns() throws Exception {
        StandInServer.start();
        StandInServer.TVDB.reset();
    }

    private NodeList series(String url) {
        // Throws NullPointerException if parsing yields null, as it does for malformed XML.
        return parser.getDomElement(parser.getXmlFromUrl(url)).getElementsByTagName("Series");
    }

    @Test
    public void readsASeriesWithItsEpisodes() {
        Document doc = parser.getDomElement(parser.getXmlFromUrl(String.format(Keys.FULLURL, "70202")));
        Element series = (Element) doc.getElementsByTagName(Keys.SERIES).item(0);
        assertEquals("Harbour Street", parser.getValue(series, Keys.NAME));
        assertEquals("posters/70202-1.jpg", parser.getValue(series, Keys.POSTER));

        NodeList episodes = doc.getElementsByTagName(Keys.EPISODE);
        assertEquals(9, episodes.getLength());
        // Item 0, first in document order, is the season 0 special.
        Element special = (Element) episodes.item(0);
        assertEquals("0", parser.getValue(special, Keys.EP_SEASON));
        // The air date is relative to today, so the assertion holds on any day the test runs.
        assertEquals(LocalDate.now().minusDays(400).toString(), parser.getValue(special, Keys.EP_AIRED));
        assertEquals("", parser.getValue(special, Keys.IMAGE)); // no such element

        // https, as the Trakt import tasks ask for it
        assertEquals("Ended", parser.getValue((Element) series(
                "https://thetvdb.com/api/YOUR_TVDB_API_KEY/series/70101/all/en.xml").item(0), Keys.STATUS));
    }

    @Test
    public void searchFindsShowsByPartOfTheName() {
        // Mixed case and a partial word still find the show, so the search ignores case and
        // matches part of the name.
        NodeList found = series(String.format(Keys.TVDBSEARCHURL, "sHIFT%20diar"));
        assertEquals(1, found.getLength());
        assertEquals("70303", parser.getValue((Element) found.item(0), Keys.ID));
        assertEquals(0, series(String.format(Keys.TVDBSEARCHURL, "no%20such%20show")).getLength());
    }

    @Test
    public void anUnknownSeriesGivesNoXml() {
        assertNull(parser.getXmlFromUrl(String.format(Keys.FULLURL, "99999")));
        // An unclosed document fails to parse and yields null instead of an exception.
        assertNull(parser.getDomElement("<Data><Series>"));
    }
}

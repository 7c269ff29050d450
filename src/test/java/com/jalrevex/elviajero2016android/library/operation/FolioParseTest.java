/*
 * Parses a four-article folio from XML written into a temporary folder. It then runs a FolioParse
 * focused on the third article and records the order in which the articles report being parsed.
 * Each article folder holds an Article.xml with a single raster tile, and the top-level XML is
 * read from a stream with the folder's Uri as the base for the article folders.
 */
package com.jalrevex.elviajero2016android.library.operation;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.foliomodel.parser.FolioXmlReader;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import dagger.ObjectGraph;

@RunWith(RobolectricTestRunner.class)
public class FolioParseTest {
    @Rule public TemporaryFolder _temp = new TemporaryFolder();

    @Test
    public void parsesTheFocusArticleFirstThenThoseAfterThenThoseBefore() throws Exception {
        File root = _temp.newFolder();
        StringBuilder xml = new StringBuilder("<folio id=\"f\" orientation=\"both\">");
        for (int i = 0; i < 4; i++) {
            new File(root, "a" + i).mkdir();
            Files.write(new File(root, "a" + i + "/Article.xml").toPath(), "<article><tile type=\"raster\" src=\"p.png\"/></article>".getBytes(StandardCharsets.UTF_8));
            xml.append("<article id=\"a").append(i).append("\" folder=\"a").append(i).append("\"/>");
        }
        ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        Folio folio = graph.get(FolioXmlReader.class).readTopLevelFolioXml(
                new ByteArrayInputStream(xml.append("</folio>").toString().getBytes(StandardCharsets.UTF_8)), Uri.fromFile(root));
        List<String> order = new ArrayList<>();
        // Each article's parsed signal appends its id, so the list shows the order in which the
        // parse reached the articles.
        for (Article article : folio.getArticles()) article.getParsedSignal().add(parsed -> order.add(parsed.getId()));

        // Index 2 is a2, so the parse goes a2 first, then a3 after it, then a1 and a0 going back,
        // nearest first.
        FolioParse parse = graph.get(OperationFactory.class).createFolioParse(folio, 2);
        CountDownLatch done = new CountDownLatch(1);
        parse.getWorkDoneSignal().add(operation -> done.countDown());
        parse.start(new BackgroundExecutor());
        // Waits up to five seconds for the work-done signal before the checks below.
        done.await(5, TimeUnit.SECONDS);
        assertEquals(null, parse.getThrowable());
        assertEquals(List.of("a2", "a3", "a1", "a0"), order);
        // The first article's Article.xml yielded its single tile.
        assertEquals(1, folio.getArticles().get(0).getTiles().size());
    }
}

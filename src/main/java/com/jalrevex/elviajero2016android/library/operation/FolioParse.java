package com.jalrevex.elviajero2016android.library.operation;

import com.jalrevex.elviajero2016android.foliomodel.parser.FolioXmlReader;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.model.Folio;

import java.util.List;

import javax.inject.Inject;

/**
 * Reads the article files of a folio in the background: the focus article first, then those after
 * it, then those before it. The first broken file ends the operation with its throwable.
 */
public class FolioParse extends Operation<FolioParse.Progress> {

    /** The progress payload type of this operation. */
    public static class Progress {
    }

    private final FolioXmlReader _folioXmlReader;
    private Folio _folio;
    private int _focusIndex;

    @Inject
    FolioParse(FolioXmlReader folioXmlReader) {
        super(false);
        _folioXmlReader = folioXmlReader;
    }

    /** Called by OperationFactory right after the graph made the parse. */
    void init(Folio folio, int focusIndex) {
        _folio = folio;
        _focusIndex = focusIndex;
    }

    public String getFolioId() {
        return _folio.getId();
    }

    @Override
    protected void doWork() throws Throwable {
        List<Article> articles = _folio.getArticles();
        int focus = Math.max(0, Math.min(_focusIndex, articles.size() - 1));
        for (int i = 0; i < articles.size() && !isCancelled(); i++) {
            Article article = articles.get(focus + i < articles.size() ? focus + i : articles.size() - 1 - i);
            if (!article.isParsed()) {
                _folioXmlReader.readArticle(article);
            }
        }
    }
}

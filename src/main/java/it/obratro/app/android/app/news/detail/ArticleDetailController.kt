package it.obratro.app.android.app.news.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bluelinelabs.conductor.Controller
import it.obratro.app.android.R
import it.obratro.app.android.data.models.Article

class ArticleDetailController(args: Bundle) : Controller(args) {
    constructor(article: Article) : this(Bundle().apply { putSerializable("article", article) })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val article = args.getSerializable("article") as Article
        return inflater.inflate(R.layout.controller_text, container, false).apply {
            findViewById<TextView>(R.id.tvTitle).text = article.title
            findViewById<TextView>(R.id.tvText).text = article.text
        }
    }
}

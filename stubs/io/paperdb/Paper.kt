// Stand-in for the Paper storage library (io.paperdb), which no registry here serves: each book is
// a folder under the app's files dir, each key a file, each value serialised with Kryo.
package io.paperdb

import android.content.Context
import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy
import org.objenesis.strategy.StdInstantiatorStrategy
import java.io.File

object Paper {
    private lateinit var root: File

    @JvmStatic
    fun init(context: Context) {
        root = File(context.filesDir, "io.paperdb")
    }

    /**
     * Calling this before init fails here with UninitializedPropertyAccessException, where Paper
     * throws its own PaperDbException.
     */
    @JvmStatic
    fun book(name: String): Book = Book(File(root, name))
}

private val kryo = ThreadLocal.withInitial {
    Kryo().apply {
        isRegistrationRequired = false
        references = true
        instantiatorStrategy = DefaultInstantiatorStrategy(StdInstantiatorStrategy())
    }
}

/** Books of one name share their files, so every book takes the same lock. */
class Book(private val dir: File) {
    val allKeys: List<String> get() = dir.list()?.filter { !it.endsWith(".tmp") } ?: emptyList()

    fun <T> write(key: String, value: T): Book = synchronized(Paper) {
        dir.mkdirs()
        val tmp = File(dir, "$key.tmp")
        Output(tmp.outputStream()).use { kryo.get().writeClassAndObject(it, value) }
        tmp.renameTo(File(dir, key))
        this
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> read(key: String): T? = synchronized(Paper) {
        val file = File(dir, key)
        if (file.exists()) Input(file.inputStream()).use { kryo.get().readClassAndObject(it) as T? } else null
    }

    fun delete(key: String) {
        synchronized(Paper) { File(dir, key).delete() }
    }

    fun destroy() {
        synchronized(Paper) { dir.deleteRecursively() }
    }
}

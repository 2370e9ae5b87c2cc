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

    @JvmStatic
    fun book(name: String): Book = Book(File(root, name))
}

class Book(private val dir: File) {
    private val kryo = ThreadLocal.withInitial {
        Kryo().apply {
            isRegistrationRequired = false
            references = true
            instantiatorStrategy = DefaultInstantiatorStrategy(StdInstantiatorStrategy())
        }
    }

    val allKeys: List<String> get() = dir.list()?.filter { !it.endsWith(".tmp") } ?: emptyList()

    @Synchronized
    fun <T> write(key: String, value: T): Book {
        dir.mkdirs()
        val tmp = File(dir, "$key.tmp")
        Output(tmp.outputStream()).use { kryo.get().writeClassAndObject(it, value) }
        tmp.renameTo(File(dir, key))
        return this
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> read(key: String): T? {
        val file = File(dir, key)
        if (!file.exists()) return null
        return Input(file.inputStream()).use { kryo.get().readClassAndObject(it) as T? }
    }

    @Synchronized
    fun delete(key: String) {
        File(dir, key).delete()
    }

    @Synchronized
    fun destroy() {
        dir.deleteRecursively()
    }
}

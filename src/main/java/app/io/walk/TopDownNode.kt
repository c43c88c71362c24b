/*
 * Yields a directory itself on the first call, then its entries one at a time in listFiles order,
 * listing them lazily on the second call.
 */
package app.io.walk

import java.io.File

/** [FileTreeWalker] top-down traversal directory node. */
internal class TopDownNode(private val walker: FileTreeWalker, rootDir: File) : FileNode(rootDir) {
    private var isVisited = false
    private var children: Array<File>? = null
    private var childrenIndex = 0

    override fun next(): File? {
        val root = root
        
        if (!isVisited) {
            isVisited = true
            return root
        } else {
            if (children != null && childrenIndex >= children!!.size) {
                return null
            }
            if (children == null) {
                children = root.listFiles()
                // An empty or failed listing ends this node at once, so the walker pops it right
                // after the directory itself.
                if (children == null || children!!.isEmpty()) {
                    return null
                }
            }
            return children!![childrenIndex++]
        }
    }
}

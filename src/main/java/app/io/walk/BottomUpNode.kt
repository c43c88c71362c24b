/*
 * Yields a directory's entries first, in listFiles order, and the directory itself last, so
 * everything inside is reached before the directory.
 */
package app.io.walk

import java.io.File

/** [FileTreeWalker] bottom-up traversal directory node. */
internal class BottomUpNode(private val walker: FileTreeWalker, rootDir: File) : FileNode(rootDir) {
    private var firstCall = true
    private var children: Array<File>? = null
    private var childrenIndex = 0
    private var childrenListed = false

    override fun next(): File? {
        val root = root
        if (!childrenListed && children == null) {
            children = root.listFiles()
            if (children == null) {
                // Listing failed; do not try again.
                childrenListed = true
            }
        }
        children?.let {
            if (childrenIndex < it.size) {
                return it[childrenIndex++]
            }
        }
        // The root comes after the last child, or at once if the directory is empty or could not
        // be listed. After that, null, so the walker pops this node.
        return if (firstCall) {
            firstCall = false
            root
        } else {
            null
        }
    }
}

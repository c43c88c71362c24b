/*
 * Iterates a file tree depth-first over a stack of directory nodes: nextFile returns the top
 * node's next file, pushes a node for a subdirectory, or pops a finished node. If d holds file a
 * and directory s holds b, and listing gives a before s, top-down yields d, a, s, b and bottom-up
 * yields a, b, s, d.
 */
package app.io.walk

import app.io.tree.FlowChain

import java.io.File
import java.util.ArrayDeque

internal class FileTreeWalker(val config: FlowChain) : AbstractIterator<File>() {

    private val stack = ArrayDeque<WalkNode>()

    init {
        if (config.rootFile.isDirectory) {
            stack.push(newNode(config.rootFile))
        } else if (config.rootFile.isFile) {
            stack.push(SingleFileNode(config.rootFile))
        } else {
            // Neither a directory nor a file: nothing to traverse.
            done()
        }
    }

    private fun newNode(file: File): FileNode {
        return when (config.order) {
            TraversalOrder.TOP_DOWN -> TopDownNode(this, file)
            TraversalOrder.BOTTOM_UP -> BottomUpNode(this, file)
        }
    }

    override fun computeNext() {
        val next = nextFile()
        if (next != null) {
            setNext(next)
        } else {
            done()
        }
    }

    private tailrec fun nextFile(): File? {
        val state = stack.peek()
        if (state == null) {
            return null
        } else {
            val file = state.next()
            if (file == null) {
                stack.pop()
            } else if (file == state.root || !file.isDirectory || stack.size >= Int.MAX_VALUE) {
                return file
            } else {
                stack.push(newNode(file))
            }
        }
        return nextFile()
    }

}

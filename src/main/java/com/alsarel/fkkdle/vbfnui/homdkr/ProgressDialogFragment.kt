/*
 * Shows a progress dialog whose message comes from a string resource, and tracks under a lock
 * whether it is shown so that repeated show calls do not add it twice. showProgress stores the
 * message and cancelability, then adds the fragment to the given FragmentManager under a fixed
 * tag. onViewCreated later reads the stored message and falls back to a default string when none
 * is set. dismiss and onCancel clear the flag, and views found by id are cached until the view is
 * destroyed.
 */
package com.alsarel.fkkdle.vbfnui.homdkr

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.dh.camera.memorizing.R

class ProgressDialogFragment : DialogFragment() {
    /**
     * True between a successful add and the next dismiss or cancel. It is read and written only
     * inside synchronized(lock).
     */
    private var shown = false
    private val lock = Any()
    private var messageRes: Int? = null

    companion object {
        fun newInstance(): ProgressDialogFragment {
            return ProgressDialogFragment()
        }
    }

    override fun dismiss() {
        synchronized(lock) {
            // If the state-loss dismiss throws, the flag stays true, so later showProgress calls
            // skip re-adding.
            shown = try {
                super.dismissAllowingStateLoss()
                false
            } catch (e: Exception) {
                true
            }
        }
    }

    /**
     * A cancel by back or an outside tap closes the dialog without dismiss(), so it clears the
     * flag as well.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        synchronized(lock) { shown = false }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fkrdpw, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (getCachedView(R.id.tvMessage) as TextView).text = getString(messageRes ?: R.string.dqruse)
    }

    fun showProgress(manager: FragmentManager, @StringRes messageResId: Int, cancelable: Boolean) {
        // onViewCreated reads this, so it has to be set before the transaction below is committed.
        messageRes = messageResId
        isCancelable = cancelable
        synchronized(lock) {
            // 未显示时先移除旧的事务再重新添加，已显示时保持不动
            if (!shown) manager.beginTransaction().remove(this).commitAllowingStateLoss()
            if (!shown) {
                shown = try {
                    // A fragment that is still attached is dismissed first. The add below runs
                    // only if it is no longer attached; otherwise the flag keeps the value that
                    // dismiss left.
                    if (isAdded) {
                        dismiss()
                    }
                    if (!isAdded) {
                        val transaction = manager.beginTransaction()
                        transaction.add(this, "progressDialogFragment")
                        transaction.commitAllowingStateLoss()
                        true
                    } else {
                        shown
                    }
                } catch (e: Exception) {
                    false
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    fun getCachedView(viewIdRes: Int): View? {
        return viewCache.getOrPut(viewIdRes) {
            // The non-local return skips getOrPut's insert, so a missing view or an absent root
            // view is not cached and is looked up again on the next call.
            view?.findViewById(viewIdRes) ?: return null
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }
}

package app.adapter.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/** The list-item type contract of the multi-type adapters: BRVAH's MultiItemEntity. */
typealias Callback = MultiItemEntity

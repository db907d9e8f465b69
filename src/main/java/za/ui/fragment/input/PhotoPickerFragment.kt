/*
 * Fills the photo picker screen with a two-column grid of recent photos. It hands a PhotoPicker
 * the fragment's recycler view, its empty-state text view, and factories for the layout manager
 * and the adapter. PhotoPicker decides which of the two views is visible, while this fragment
 * supplies what a tap does. Tapping a photo shows the loading screen, then shows a photo capture
 * screen built from this fragment's arguments and the tapped file.
 */
package za.ui.fragment.input

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import com.privorix.agent.R
import util.buildVersionIsAtLeast
import za.RennezoAgentApp
import za.PhotoImageLoader
import za.miratra.orZero
import za.zalneren.FileHandler
import za.ui.FragmentCreationContext
import za.ui.FragmentMaker
import za.ui.fragment.BaseFragment
import za.ui.recycler.GalleryImageAdapter

class PhotoPickerFragment : BaseFragment() {

    private var delegate: PhotoPicker? = null

    override val layoutResource: Int
        get() = R.layout.fragment_photo_picker

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fragment = this
        // This runs in onViewCreated because PhotoPicker needs the inflated recycler and text
        // views and requireContext, and it fills them as soon as it is constructed.
        delegate = PhotoPicker(
            adapterMaker = { fileList ->
                GalleryImageAdapter(photoUriList = fileList,
                    filePathConsumer = { clickedFile ->
                        fragment.navigator.let {
                            it.showLoadingScreen()
                            // The creation context comes from the same arguments under
                            // KEY_CREATION_CONTEXT, read with the typed getSerializable from API
                            // 33 and with the untyped call plus a safe cast below that. The
                            // fragment must have arguments, since the !! on the field index throws
                            // when they are null.
                            val photoCapture = FragmentMaker().photoCapture(
                                context = fragment.arguments?.let { arguments ->
                                    if (buildVersionIsAtLeast(33)) {
                                        arguments.getSerializable(
                                            "KEY_CREATION_CONTEXT",
                                            FragmentCreationContext::class.java
                                        )
                                    } else {
                                        @Suppress("DEPRECATION")
                                        arguments.getSerializable("KEY_CREATION_CONTEXT") as? FragmentCreationContext
                                    }
                                },
                                arguments = fragment.arguments ?: bundleOf(),
                                fieldIndex = fragment.arguments?.getInt("KEY_FIELD_INDEX")!!,
                                filePath = clickedFile
                            )
                            it.showScreens(true, photoCapture)
                        }
                    },
                    imageLoader = PhotoImageLoader(
                        FileHandler(),
                        RennezoAgentApp.persistence,
                        fragment.coil,
                    ),
                    viewMaker = { layout, parent, attach, inflater ->
                        inflater.inflate(layout, parent, attach).apply {
                            // Each cell is made square at half the parent's measured width, so two
                            // cells fill a row: a parent 1080 px wide gives cells of 540 by 540.
                            layoutParams =
                                (layoutParams as GridLayoutManager.LayoutParams).apply {
                                    width = parent?.measuredWidth.orZero() / 2
                                    height = parent?.measuredWidth.orZero() / 2
                                }
                        }
                    })
            },
            context = requireContext(),
            layoutManagerMaker = { GridLayoutManager(fragment.context, 2) },
            recyclerView = view.findViewById(R.id.recycler_view),
            textView = view.findViewById(R.id.text_view)
        )
    }
}

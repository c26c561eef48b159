/*
 * Registers a Koin module that, inside authedScope, builds one BoardElementService per scope
 * instance from the Koin-resolved Firestore and FirebaseStorageService, handing it Dispatchers.IO.
 */
package fm.here.api.features.board

import com.google.firebase.firestore.FirebaseFirestore
import fm.here.api.features.FirebaseStorageService
import fm.here.base.koin.authedScope
import kotlinx.coroutines.Dispatchers
import org.koin.core.module.Module
import org.koin.dsl.module

public val ApiBoardModule: Module = module {
  authedScope {
    scoped {
      BoardElementService(
        firestore = get<FirebaseFirestore>(),
        firebaseStorageService = get<FirebaseStorageService>(),
        ioDispatcher = Dispatchers.IO,
      )
    }
  }
}

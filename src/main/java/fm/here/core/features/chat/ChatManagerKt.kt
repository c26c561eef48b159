package fm.here.core.features.chat

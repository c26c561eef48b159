package fm.here.core.features.room

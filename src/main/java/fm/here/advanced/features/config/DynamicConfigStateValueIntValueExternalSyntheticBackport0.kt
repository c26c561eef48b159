package fm.here.advanced.features.config

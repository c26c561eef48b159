package fm.here.webrtc.rtc.data

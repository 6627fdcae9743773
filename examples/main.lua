-- A game's main file: loads the plug-in, prints every event, and shows the banner once it has loaded.
local pubnative = require "plugin.pubnative"

local function printEvent(event)
	print(event.name, event.message, event.error)
end

pubnative.init({
	appToken = "example-app-token",
	placement = "example-placement",
	position = "bottom",
	loadListener = function(event)
		printEvent(event)
		if event.message == "Success" then
			pubnative.show()
		end
	end,
	trackListener = printEvent,
})

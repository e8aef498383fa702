package com.eldeza.app.data.download
